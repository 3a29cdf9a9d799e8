// Written here in place of the kotlin-android-extensions compiler plugin's generated accessors
// for row_simple. HomeBaseAdp imports this package but reads every row_simple view with
// findViewById, so the package holds no accessor.
package kotlinx.android.synthetic.main.row_simple

package org.welvoria.school.mvvm.data.models.db.shop

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import org.welvoria.school.mvvm.data.models.local.shop.Factors
import org.welvoria.school.mvvm.data.models.local.shop.Product

/**
 * The shopping cart and invoices, apart from AppDatabase. Callers use both productDao and
 * getProductDao().
 */
@Database(entities = [Product::class, Factors::class], version = 1, exportSchema = false)
abstract class ShopDatabase : RoomDatabase() {
    abstract fun getProductDao(): ProductDao
    abstract fun getFactorsDao(): FactorsDao

    val productDao: ProductDao
        @JvmName("productDao") get() = getProductDao()

    companion object {
        private var instance: ShopDatabase? = null

        /** The one shop database of the app, opened on first use. */
        @Synchronized
        fun getInstance(context: Context): ShopDatabase = instance
            ?: Room.databaseBuilder(context.applicationContext, ShopDatabase::class.java, "shop_db").build().also { instance = it }
    }
}

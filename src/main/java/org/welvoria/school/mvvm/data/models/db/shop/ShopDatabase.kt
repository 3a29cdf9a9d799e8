package org.welvoria.school.mvvm.data.models.db.shop

import androidx.room.Database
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
}

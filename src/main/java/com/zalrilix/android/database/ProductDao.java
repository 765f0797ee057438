/*
 * Room generates the cart's queries from these annotations. Every row is addressed by its local
 * roomId, not by the item id.
 */
package com.zalrilix.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zalrilix.android.models.ProductModel;

import java.util.List;

/**
 * The cart's rows.
 */
@Dao
public interface ProductDao {
    @Query("SELECT * FROM cart")
    List<ProductModel> getAll();

    /**
     * With REPLACE, inserting a model whose roomId already exists overwrites that row, while a
     * roomId of 0 adds a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ProductModel productModel);

    @Query("UPDATE cart SET qty = :qty, discount = :discount WHERE roomId = :roomId")
    void updateById(int roomId, int qty, Double discount);

    /**
     * Returns an empty list when no row has that roomId.
     */
    @Query("SELECT * FROM cart WHERE roomId = :roomId")
    List<ProductModel> checkIfExist(int roomId);

    @Query("DELETE FROM cart WHERE roomId = :roomId")
    void deleteById(int roomId);

    @Query("DELETE FROM cart")
    void deleteAll();
}

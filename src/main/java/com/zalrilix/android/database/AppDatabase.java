/*
 * Room database holding the single cart table of ProductModel rows, reached through productDao.
 * Converters lets Room keep each List<AdOnItemModel> column as Gson JSON text and read it back.
 */
package com.zalrilix.android.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.models.ProductModel;

import java.util.ArrayList;
import java.util.List;

@Database(entities = {ProductModel.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ProductDao productDao();

    /**
     * A cart row's option lists are stored as JSON text and always load as lists, empty when none.
     */
    public static class Converters {
        @TypeConverter
        public static String fromList(List<AdOnItemModel> list) {
            return new Gson().toJson(list);
        }

        @TypeConverter
        public static List<AdOnItemModel> toList(String json) {
            List<AdOnItemModel> list = new Gson().fromJson(json, new TypeToken<List<AdOnItemModel>>() {}.getType());
            // Gson returns null for a null or empty text. That case becomes an empty list here, so
            // a loaded row never has a null option list.
            return list != null ? list : new ArrayList<>();
        }
    }
}

/*
 * One class serves as the menu item, the order line and the cart row. Gson fills it from replies
 * by the keys in the annotations, and Room maps every field not marked @Ignore to a column of the
 * cart table. The four option lists pass through AppDatabase.Converters as JSON text. menu_adons,
 * category and checked are @Ignore, so they exist only in memory and never in the cart.
 */
package com.zalrilix.android.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item, an order line and a cart row (Room). type is "simple" or "composite". A composite
 * item's options come as menu_adons on the menu; on an order line they come as JSON texts
 * (customize, upgrades, adons, suggestions) that the screens expand into the lists, which the
 * cart stores.
 */
@Entity(tableName = "cart")
public class ProductModel {
    /**
     * Local cart row id; 0 until Room inserts the row, so each insert of a fresh model adds a row.
     */
    @PrimaryKey(autoGenerate = true) private int roomId;
    /**
     * A boxed Integer that may be null, so compare it with equals or check it before unboxing. It
     * is not the table key, so two cart rows can share one id.
     */
    @SerializedName("id") @Expose private Integer id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("itemName") @Expose private String itemName;
    @SerializedName("description") @Expose private String description;
    @SerializedName("image") @Expose private String image;
    /**
     * Compared as text; a missing key leaves it null.
     */
    @SerializedName("type") @Expose private String type;
    @SerializedName("price") @Expose private double price;
    /**
     * Starts at 0.0 rather than null, so models parsed without the key or built in code read 0.0.
     * A JSON null or setDiscount(null) still leaves null, and updateById writes the value as
     * given.
     */
    @SerializedName("discount") @Expose private Double discount = 0.0;
    /**
     * Like maxLimit, this reads 0 when absent. setQty stores any value as given; the stored row's
     * qty changes only through insert or updateById.
     */
    @SerializedName("qty") @Expose private int qty;
    @SerializedName("maxLimit") @Expose private int maxLimit;
    @SerializedName("categoryId") @Expose private int categoryId;
    @SerializedName("categoryName") @Expose private String categoryName;
    /**
     * Read with getFavorite; a missing key leaves false.
     */
    @SerializedName("favorite") @Expose private boolean favorite;
    @SerializedName("upgradesMaxLimit") @Expose private int upgradesMaxLimit;
    @SerializedName("adonsMaxLimit") @Expose private int adonsMaxLimit;
    /**
     * These four texts hold an order line's options as JSON. Nothing in this class parses them, so
     * the lists below stay as they are until a caller expands the texts and calls the list
     * setters.
     */
    @SerializedName("customize") @Expose private String customize;
    @SerializedName("upgrades") @Expose private String upgrades;
    @SerializedName("adons") @Expose private String adons;
    @SerializedName("suggestions") @Expose private String suggestions;
    /**
     * The four lists start empty, so a menu item without them reads as empty lists. A row read
     * back from the cart also always gets a list, because the converter turns a null or empty text
     * into an empty list.
     */
    @SerializedName("customizeList") @Expose private List<AdOnItemModel> customizeList = new ArrayList<>();
    @SerializedName("upgradesList") @Expose private List<AdOnItemModel> upgradesList = new ArrayList<>();
    @SerializedName("adonsList") @Expose private List<AdOnItemModel> adonsList = new ArrayList<>();
    @SerializedName("suggestionList") @Expose private List<AdOnItemModel> suggestionList = new ArrayList<>();
    @SerializedName("notes") @Expose private String notes;
    /**
     * Room neither stores nor restores these two fields, so a model loaded from the cart has both
     * null.
     */
    @Ignore @SerializedName("menu_adons") @Expose private AdOnsModel menu_adons;
    @Ignore @SerializedName("category") @Expose private CategoryModel category;
    // selection in the favourites edit mode
    @Ignore private boolean checked;

    /**
     * Pass this to updateById, checkIfExist or deleteById to target the row the model came from.
     * It is 0 unless the model was loaded from the cart or given a value through setRoomId.
     */
    public int getRoomId() {
        return roomId;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }

    public Double getDiscount() {
        return discount;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public int getUpgradesMaxLimit() {
        return upgradesMaxLimit;
    }

    public int getAdonsMaxLimit() {
        return adonsMaxLimit;
    }

    public String getCustomize() {
        return customize;
    }

    public String getUpgrades() {
        return upgrades;
    }

    public String getAdons() {
        return adons;
    }

    public String getSuggestions() {
        return suggestions;
    }

    public List<AdOnItemModel> getCustomizeList() {
        return customizeList;
    }

    public void setCustomizeList(List<AdOnItemModel> customizeList) {
        this.customizeList = customizeList;
    }

    public List<AdOnItemModel> getUpgradesList() {
        return upgradesList;
    }

    public void setUpgradesList(List<AdOnItemModel> upgradesList) {
        this.upgradesList = upgradesList;
    }

    public List<AdOnItemModel> getAdonsList() {
        return adonsList;
    }

    public void setAdonsList(List<AdOnItemModel> adonsList) {
        this.adonsList = adonsList;
    }

    public List<AdOnItemModel> getSuggestionList() {
        return suggestionList;
    }

    public void setSuggestionList(List<AdOnItemModel> suggestionList) {
        this.suggestionList = suggestionList;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public AdOnsModel getMenu_adons() {
        return menu_adons;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // Setters below are for Room, which fills cart rows through them.
    public void setRoomId(int roomId) { this.roomId = roomId; }
    /**
     * A setter changes only this object. The stored row changes only when the model is inserted
     * again with its roomId, or through updateById for qty and discount.
     */
    public void setId(Integer id) { this.id = id; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public void setDescription(String description) { this.description = description; }
    public void setImage(String image) { this.image = image; }
    public void setType(String type) { this.type = type; }
    public void setPrice(double price) { this.price = price; }
    /**
     * Takes a boxed Double, so null is accepted and replaces the 0.0 default.
     */
    public void setDiscount(Double discount) { this.discount = discount; }
    public void setMaxLimit(int maxLimit) { this.maxLimit = maxLimit; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public void setUpgradesMaxLimit(int upgradesMaxLimit) { this.upgradesMaxLimit = upgradesMaxLimit; }
    public void setAdonsMaxLimit(int adonsMaxLimit) { this.adonsMaxLimit = adonsMaxLimit; }
    public void setCustomize(String customize) { this.customize = customize; }
    public void setUpgrades(String upgrades) { this.upgrades = upgrades; }
    public void setAdons(String adons) { this.adons = adons; }
    public void setSuggestions(String suggestions) { this.suggestions = suggestions; }
}

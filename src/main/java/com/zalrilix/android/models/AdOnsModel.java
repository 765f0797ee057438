/*
 * Holds one add-on group as Gson maps it from JSON. The group has a title, a maximum selection and
 * a type, all kept as strings, plus four lists of AdOnItemModel under the keys customize,
 * upgrades, adons and suggestions. Every field carries @Expose, so a Gson instance that requires
 * @Expose still reads and writes all of them. A key missing from the JSON leaves its field null,
 * so callers must check the lists before iterating. The getters return the stored lists
 * themselves, so changes made through them alter this object.
 */
package com.zalrilix.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdOnsModel {
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as the string that was received, so it must be converted to a number before it is
     * compared with a count.
     */
    @SerializedName("maxSelection")
    @Expose
    private String  maxSelection;
    @SerializedName("type")
    @Expose
    private String  type;
    @SerializedName("customize")
    @Expose
    private List<AdOnItemModel> customize ;
    @SerializedName("upgrades")
    @Expose
    private List<AdOnItemModel> upgrades ;
    @SerializedName("adons")
    @Expose
    private List<AdOnItemModel> adons ;
    @SerializedName("suggestions")
    @Expose
    private List<AdOnItemModel> suggestions ;

    /**
     * Stores each list reference as passed, without copying it.
     */
    public AdOnsModel(String title, String maxSelection, String type, List<AdOnItemModel> customize, List<AdOnItemModel> upgrades, List<AdOnItemModel> adons, List<AdOnItemModel> suggestions) {
        this.title = title;
        this.maxSelection = maxSelection;
        this.type = type;
        this.customize = customize;
        this.upgrades = upgrades;
        this.adons = adons;
        this.suggestions = suggestions;
    }

    public AdOnsModel() {
    }

    public List<AdOnItemModel> getCustomize() {
        return customize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMaxSelection() {
        return maxSelection;
    }

    public void setMaxSelection(String maxSelection) {
        this.maxSelection = maxSelection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCustomize(List<AdOnItemModel> customize) {
        this.customize = customize;
    }

    public List<AdOnItemModel> getUpgrades() {
        return upgrades;
    }

    public void setUpgrades(List<AdOnItemModel> upgrades) {
        this.upgrades = upgrades;
    }

    public List<AdOnItemModel> getAdons() {
        return adons;
    }

    public void setAdons(List<AdOnItemModel> adons) {
        this.adons = adons;
    }

    public List<AdOnItemModel> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<AdOnItemModel> suggestions) {
        this.suggestions = suggestions;
    }
}

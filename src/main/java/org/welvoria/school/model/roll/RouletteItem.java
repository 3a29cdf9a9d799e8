package org.welvoria.school.model.roll;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A roulette (rolling cards) entry in roulette_items_table: a header for a roulette tile, or one of
 * its image items (item true) under the header's tile id. Java, as its callers use both the
 * property and the setter forms.
 */
@Entity(tableName = "roulette_items_table")
public class RouletteItem {
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "rouletteId")
    private int parentId;
    private boolean item;
    private String title;
    private String value;
    private int itemPercent;
    private boolean itemSelected;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public boolean isItem() { return item; }
    public void setItem(boolean item) { this.item = item; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getItemPercent() { return itemPercent; }
    public void setItemPercent(int itemPercent) { this.itemPercent = itemPercent; }
    public boolean isItemSelected() { return itemSelected; }
    public void setItemSelected(boolean itemSelected) { this.itemSelected = itemSelected; }
}

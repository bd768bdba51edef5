package CyraLor;

import java.util.List;

/**
 * Represents a group of items with a shared name.
 */
class ItemGroup
{
    private List<GroupItem> items;
    private String name;

    public List<GroupItem> getItems()
    {
        return items;
    }

    public void setItems(List<GroupItem> items)
    {
        this.items = items;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}

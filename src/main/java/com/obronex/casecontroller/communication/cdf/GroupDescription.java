/*
 * Describes one group: its texts, read access level, visibility index and an ordered list of
 * items. Each item points by Index at either another group or a parameter, so groups can nest. The
 * controller decides visibility from VisibilityIdx together with AccLevelR. setText is the only
 * way to replace the stored text after loading.
 */
package com.obronex.casecontroller.communication.cdf;

import app.casecontroller.CaseController;

import java.io.Serializable;

public class GroupDescription implements Serializable
{
    public static class Item implements Serializable
    {
        public enum Type
        {
            GROUP,
            PARAMETER
        }

        private int Index;
        private String ItemType;  // "g" for Group "p" for parameter

        public int getIndex()
        {
            return Index;
        }

        public Type getItemType()
        {
            // Matching ignores case, so "G" and "g" both give GROUP; any other string returns
            // null. ItemType must be present because toLowerCase is called on it.
            switch(ItemType.toLowerCase())
            {
                case "g": /// Group
                {
                    return Type.GROUP;
                }
                case "p": // Parameter
                {
                    return Type.PARAMETER;
                }
            }

            return null;
        }
    }

    private int AccLevelR;
    private int CustomTextIdx;
    private Item[] Items;
    private String Label;
    private String Text;
    private int TextIdx;
    private int VisibilityIdx;

    public int getAccLevelR()
    {
        return AccLevelR;
    }

    public int getCustomTextIdx()
    {
        return CustomTextIdx;
    }

    public Item[] getItems()
    {
        return Items;
    }

    public String getLabel()
    {
        return Label;
    }

    public String getText()
    {
        return Text;
    }

    public int getTextIdx()
    {
        return TextIdx;
    }

    public int getVisibilityIdx()
    {
        return VisibilityIdx;
    }

    public boolean isVisible( CaseController controller)
    {
        // Passes both the visibility rule index and the read access level, so a group can be
        // hidden by either one.
        return controller.isVisible(VisibilityIdx, AccLevelR);
    }

    public void setText(String text) {
        this.Text  = text;
    }

}

/*
 * Holds a view description made of items, each of which names a text index, an inline text and a
 * set of tag indexes. Item.getTagIdxs gathers the non-null indexes of an item's Tag into one set.
 * Item.getText looks up display text through a ControllerDefinitionFile and falls back to the
 * item's own string. No code in this class assigns the fields; they are only read through getters.
 */
package com.obronex.casecontroller.communication.cdf;

import java.util.HashSet;
import java.util.Set;

public class ViewDescription
{
    private Item[] Items;
    private String ViewLayout;
    private int VisibilityIdx;

    public Item[] getItems()
    {
        return Items;
    }

    public String getViewLayout()
    {
        return ViewLayout;
    }

    public int getVisibilityIdx()
    {
        return VisibilityIdx;
    }

    /**
     * Item is an inner, non-static class, so each instance belongs to an enclosing
     * ViewDescription.
     */
    public class Item
    {
        private Tag Tags;
        private String Text;
        private int TextIdx;
        private String ViewLayout;
        private int VisibilityIdx;

        /**
         * Each of the ten Tag getters is checked for null and only set values are added, so a Tag
         * with none set gives an empty set. The HashSet drops duplicates: status 3, SH 3 and
         * TeTemp 7 give {3, 7}.
         */
        public Set<Integer> getTagIdxs(){
            Set<Integer> tagIdxs = new HashSet<>();
            if(Tags.getStatus() != null)
                tagIdxs.add(Tags.getStatus());
            if(Tags.getCurrentValue() != null)
                tagIdxs.add(Tags.getCurrentValue());
            if(Tags.getValveOD() != null)
                tagIdxs.add(Tags.getValveOD());
            if(Tags.getTeTemp() != null)
                tagIdxs.add(Tags.getTeTemp());
            if(Tags.getS2Temp() != null)
                tagIdxs.add(Tags.getS2Temp());
            if(Tags.getS3Temp() != null)
                tagIdxs.add(Tags.getS3Temp());
            if(Tags.getS4Temp() != null)
                tagIdxs.add(Tags.getS4Temp());
            if(Tags.getS5Temp() != null)
                tagIdxs.add(Tags.getS5Temp());
            if(Tags.getComp_LLSV() != null)
                tagIdxs.add(Tags.getComp_LLSV());
            if(Tags.getSH() != null)
                tagIdxs.add(Tags.getSH());
            return tagIdxs;
        }

        public Tag getTags()
        {
            return Tags;
        }

        /**
         * The text found by TextIdx in the given definition file wins. The item's own Text is
         * returned only when that lookup yields null, and it may itself be null.
         */
        public String getText(ControllerDefinitionFile controllerDefinitionFile)
        {
            String text = controllerDefinitionFile.getTextFromIdx(TextIdx);
            if(text != null)
                return text;
            else
                return Text;
        }

        public String getViewLayout()
        {
            return ViewLayout;
        }

        public int getVisibilityIdx()
        {
            return VisibilityIdx;
        }

        /**
         * Every field is a boxed Integer, and getTagIdxs treats null as an index that is not set.
         */
        public class Tag{
            private Integer status;
            private Integer CurrentValue;
            private Integer ValveOD;
            private Integer TeTemp;
            private Integer S2Temp;
            private Integer S3Temp;
            private Integer S4Temp;
            private Integer S5Temp;
            private Integer SH;
            private Integer Comp_LLSV;

            public Integer getStatus()
            {
                return status;
            }

            public Integer getCurrentValue()
            {
                return CurrentValue;
            }

            public Integer getValveOD()
            {
                return ValveOD;
            }

            public Integer getTeTemp()
            {
                return TeTemp;
            }

            public Integer getS2Temp()
            {
                return S2Temp;
            }

            public Integer getS3Temp()
            {
                return S3Temp;
            }

            public Integer getS4Temp()
            {
                return S4Temp;
            }

            public Integer getS5Temp()
            {
                return S5Temp;
            }

            public Integer getSH()
            {
                return SH;
            }

            public Integer getComp_LLSV()
            {
                return Comp_LLSV;
            }
        }
    }
}

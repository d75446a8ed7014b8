/*
 * Six public arrays of integer attribute identifiers, held as constants in one final class;
 * nothing here runs any logic, and each array keeps its entries in listed order.
 */
package app.res;

public final class AttrIds
{
    public static final int[] E_attrsPrimary = {16842927, 2130903321, 2130903396 };
    public static final int[] E_attrsSecondary = {16842931 };
    public static final int[] E_attrsTertiary = {2130903393, 2130903456, 2130903462, 2130903474, 2130903569 };
    public static final int[] E_attrsQuaternary = {2130903280, 2130903309 };
    public static final int[] E_attrsQuinary = {2130903139, 2130903391, 2130903454, 2130903589 };
    public static final int[] E_attrsSenary = {2130903392, 2130903455 };
}

/*
 * Holds one shared table of integer attribute identifiers that other code reads by index, so the
 * order of its entries matters.
 */
package attrids;

public abstract class AttributeIds {
    public static final int[] attrIds = {
            0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301b9, 0x7f0301ba,
            0x7f0301bb, 0x7f0301bc, 0x7f0301bd, 0x7f03024d, 0x7f030364,
            0x7f03039a, 0x7f0303a1
    };
}

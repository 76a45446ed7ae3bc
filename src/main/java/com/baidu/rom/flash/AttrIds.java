package com.baidu.rom.flash;

public final class AttrIds {
    /**
     * Each index constant below is a position in this array. For example,
     * CircleFlowIndicator_radius = 2 selects the third entry. Reordering the array changes which
     * attribute each constant reads.
     */
    public static final int[] CircleFlowIndicator = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976 };
    public static final int CircleFlowIndicator_activeColor = 0;
    public static final int CircleFlowIndicator_inactiveColor = 1;
    public static final int CircleFlowIndicator_radius = 2;
    public static final int CircleFlowIndicator_centered = 3;
    public static final int CircleFlowIndicator_fadeOut = 4;
    public static final int CircleFlowIndicator_inactiveType = 5;
    public static final int CircleFlowIndicator_activeType = 6;
    public static final int CircleFlowIndicator_circleSeparation = 7;
    public static final int CircleFlowIndicator_activeRadius = 8;
    /**
     * ViewFlow has a single attribute, so ViewFlow_sidebuffer is always index 0.
     */
    public static final int[] ViewFlow = { 2130771977 };
    public static final int ViewFlow_sidebuffer = 0;
}

/*
 * Holds int[] tables of attribute ids together with INDEX_ constants giving fixed positions inside
 * them, where each constant family shares the suffix of its array's name, so INDEX_PAIR_1 belongs
 * to attrIdsPair. A read takes an array and one of its constants, for example
 * attrIdsPair[INDEX_PAIR_1], which yields 2130968753. Everything is static final and needs no
 * setup or call order. The constants are declared in mixed order rather than grouped by array, so
 * search by family name instead of by place. Positions are plain numbers, so an array and its
 * INDEX_ values must always be edited together.
 */
package app.resource.ids;

/**
 * Attribute id arrays, and for each array the position of its attributes within it.
 */
public final class StyleableIds {
    /**
     * attrIdsView holds 42 ids, so INDEX_VIEW_ values must lie between 0 and 41; INDEX_VIEW_2
     * selects the third entry, 16842904, and INDEX_VIEW_41 the last, 2130969568.
     */
    public static final int INDEX_VIEW_2 = 2;
    public static final int INDEX_TRIPLE_1 = 1;
    public static final int INDEX_VIEW_28 = 28;
    public static final int INDEX_LINKED_1 = 1;
    /**
     * attrIdsList has 11 entries, giving positions 0 to 10; INDEX_LIST_6 reads 2130969072, the
     * seventh value.
     */
    public static final int INDEX_LIST_6 = 6;
    public static final int INDEX_COMPACT_5 = 5;
    public static final int INDEX_FULL_4 = 4;
    /**
     * attrIdsFull is the longest array, with 65 entries at positions 0 to 64; counting from zero,
     * INDEX_FULL_58 lands on 2130969477.
     */
    public static final int INDEX_FULL_58 = 58;
    public static final int INDEX_FULL_30 = 30;
    public static final int INDEX_VIEW_29 = 29;
    public static final int INDEX_VIEW_3 = 3;
    public static final int INDEX_TRIPLE_2 = 2;
    /**
     * INDEX_ATTR_IDS_ values index the two-entry array attrIds, so 0 gives 2130969155 and 1 gives
     * 2130969156.
     */
    public static final int INDEX_ATTR_IDS_0 = 0;
    public static final int INDEX_GROUP_RELATED_0 = 0;
    /**
     * attrIdsForeground has three entries: INDEX_FOREGROUND_0 reads 16843017 and
     * INDEX_FOREGROUND_2 reads 2130968995.
     */
    public static final int INDEX_FOREGROUND_0 = 0;
    public static final int INDEX_LIST_7 = 7;
    public static final int INDEX_COMPACT_6 = 6;
    public static final int INDEX_FULL_5 = 5;
    public static final int INDEX_FULL_59 = 59;
    public static final int INDEX_FULL_31 = 31;
    public static final int INDEX_VIEW_30 = 30;
    public static final int INDEX_VIEW_4 = 4;
    public static final int INDEX_ATTR_IDS_1 = 1;
    public static final int INDEX_FOREGROUND_1 = 1;
    public static final int INDEX_GROUP_RELATED_1 = 1;
    /**
     * attrIdsLinkedCopy holds the same two ids in the same order as attrIdsLinked, so
     * INDEX_LINKED_COPY_n and INDEX_LINKED_n give equal values only while both arrays are changed
     * together.
     */
    public static final int INDEX_LINKED_COPY_0 = 0;
    public static final int INDEX_LIST_8 = 8;
    public static final int INDEX_COMPACT_7 = 7;
    public static final int INDEX_FULL_6 = 6;
    public static final int INDEX_FULL_60 = 60;
    public static final int INDEX_FULL_32 = 32;
    public static final int INDEX_VIEW_31 = 31;
    public static final int INDEX_VIEW_5 = 5;
    /**
     * attrIdsBasePair[INDEX_BASE_PAIR_0] is 2130968662, the one entry of attrIdsBase, so
     * INDEX_BASE_PAIR_0 and INDEX_BASE_0 reach the same id through different arrays.
     */
    public static final int INDEX_BASE_PAIR_0 = 0;
    public static final int INDEX_FOREGROUND_2 = 2;
    public static final int INDEX_GROUP_RELATED_2 = 2;
    public static final int INDEX_LINKED_COPY_1 = 1;
    public static final int INDEX_LIST_9 = 9;
    public static final int INDEX_FULL_7 = 7;
    public static final int INDEX_FULL_33 = 33;
    public static final int INDEX_FULL_61 = 61;
    public static final int INDEX_VIEW_32 = 32;
    public static final int INDEX_VIEW_6 = 6;
    public static final int INDEX_ALT_0 = 0;
    public static final int INDEX_BASE_PAIR_1 = 1;
    /**
     * The single entry of attrIdsLinkedSingle, 2130969635, sits at position 1 of attrIdsLinked, so
     * the same id needs INDEX_LINKED_SINGLE_0 here but INDEX_LINKED_1 there; an index is only
     * valid for its own array.
     */
    public static final int INDEX_LINKED_SINGLE_0 = 0;
    public static final int INDEX_LIST_10 = 10;
    public static final int INDEX_FULL_34 = 34;
    public static final int INDEX_FULL_8 = 8;
    public static final int INDEX_FULL_62 = 62;
    public static final int INDEX_VIEW_33 = 33;
    public static final int INDEX_VIEW_7 = 7;
    public static final int INDEX_MIXED_1 = 1;
    public static final int INDEX_INPUT_TYPE_0 = 0;
    /**
     * attrIdsShared holds 2130969440 and 2130969443, a pair that also appears at positions 37 and
     * 38 of attrIdsView, 16 and 17 of attrIdsFrame, 33 and 34 of attrIdsExtended, 17 and 18 of
     * attrIdsInsetBackground and 55 and 56 of attrIdsFull; always pair an index with the array it
     * was computed for.
     */
    public static final int INDEX_SHARED_0 = 0;
    public static final int INDEX_FULL_9 = 9;
    public static final int INDEX_FULL_35 = 35;
    public static final int INDEX_FULL_63 = 63;
    public static final int INDEX_VIEW_34 = 34;
    public static final int INDEX_VIEW_8 = 8;
    /**
     * attrIdsExtended has 37 entries; the declared INDEX_EXTENDED_ positions are 0 to 7, 28 to 32,
     * 35 and 36, so for example INDEX_EXTENDED_28 reads 2130969009 and INDEX_EXTENDED_36 reads
     * 2130969634.
     */
    public static final int INDEX_EXTENDED_0 = 0;
    public static final int INDEX_MIXED_2 = 2;
    public static final int INDEX_SHARED_1 = 1;
    public static final int INDEX_FRAME_0 = 0;
    /**
     * attrIdsText has 16 entries; ascending order places the twelve values below 2130968984 first,
     * so INDEX_TEXT_12 reads 2130968984 and INDEX_TEXT_14 reads 2130969538.
     */
    public static final int INDEX_TEXT_0 = 0;
    public static final int INDEX_SINGLE_0 = 0;
    public static final int INDEX_FULL_64 = 64;
    public static final int INDEX_FULL_36 = 36;
    public static final int INDEX_FULL_10 = 10;
    public static final int INDEX_VIEW_35 = 35;
    public static final int INDEX_VIEW_9 = 9;
    public static final int INDEX_EXTENDED_1 = 1;
    /**
     * attrIdsInsetBackground has 21 entries, positions 0 to 20; INDEX_INSET_BACKGROUND_19 reads
     * 2130969490 and INDEX_INSET_BACKGROUND_20 the last value, 2130969491.
     */
    public static final int INDEX_INSET_BACKGROUND_0 = 0;
    public static final int INDEX_FRAME_1 = 1;
    public static final int INDEX_TEXT_1 = 1;
    public static final int INDEX_MIXED_3 = 3;
    public static final int INDEX_FULL_11 = 11;
    public static final int INDEX_FULL_37 = 37;
    public static final int INDEX_VIEW_36 = 36;
    public static final int INDEX_FRAME_2 = 2;
    public static final int INDEX_VIEW_10 = 10;
    public static final int INDEX_EXTENDED_2 = 2;
    /**
     * attrIdsMixed has 10 entries, positions 0 to 9: INDEX_MIXED_4 reads 2130968850 and
     * INDEX_MIXED_9 the last value, 2130969661.
     */
    public static final int INDEX_MIXED_4 = 4;
    public static final int INDEX_INSET_BACKGROUND_1 = 1;
    /**
     * attrIdsMixedTriple and attrIdsMixedTripleAlt differ only at position 0, 16843958 against
     * 16842804, so the _1 and _2 constants of both families pick 16844159 and 2130969160.
     */
    public static final int INDEX_MIXED_TRIPLE_0 = 0;
    public static final int INDEX_FULL_38 = 38;
    public static final int INDEX_TEXT_2 = 2;
    public static final int INDEX_SINGLE_ALT_0 = 0;
    public static final int INDEX_FULL_12 = 12;
    /**
     * 16842804, read by INDEX_TEXT_TRIPLE_0 from attrIdsTextTriple, is also position 0 of
     * attrIdsMixedTripleAlt and of attrIdsView.
     */
    public static final int INDEX_TEXT_TRIPLE_0 = 0;
    public static final int INDEX_FRAME_3 = 3;
    public static final int INDEX_VIEW_37 = 37;
    public static final int INDEX_VIEW_11 = 11;
    public static final int INDEX_EXTENDED_3 = 3;
    public static final int INDEX_MIXED_6 = 6;
    public static final int INDEX_INSET_BACKGROUND_2 = 2;
    public static final int INDEX_MIXED_TRIPLE_1 = 1;
    public static final int INDEX_TEXT_3 = 3;
    public static final int INDEX_FULL_39 = 39;
    public static final int INDEX_TEXT_TRIPLE_1 = 1;
    public static final int INDEX_FULL_13 = 13;
    public static final int INDEX_VIEW_39 = 39;
    public static final int INDEX_FRAME_4 = 4;
    public static final int INDEX_VIEW_12 = 12;
    public static final int INDEX_EXTENDED_4 = 4;
    public static final int INDEX_INSET_BACKGROUND_3 = 3;
    public static final int INDEX_MIXED_7 = 7;
    public static final int INDEX_MIXED_TRIPLE_2 = 2;
    public static final int INDEX_TEXT_4 = 4;
    /**
     * attrIdsRange runs from 2130968817 to 2130968827 but skips 2130968822, which sits at position
     * 8 of attrIdsInsetBackground; hence INDEX_RANGE_4 reads 2130968821 and INDEX_RANGE_5 reads
     * 2130968823.
     */
    public static final int INDEX_RANGE_0 = 0;
    public static final int INDEX_FULL_14 = 14;
    public static final int INDEX_FULL_40 = 40;
    public static final int INDEX_TEXT_TRIPLE_2 = 2;
    public static final int INDEX_VIEW_40 = 40;
    public static final int INDEX_VIEW_13 = 13;
    public static final int INDEX_EXTENDED_5 = 5;
    public static final int INDEX_FRAME_5 = 5;
    public static final int INDEX_RANGE_1 = 1;
    public static final int INDEX_MIXED_8 = 8;
    public static final int INDEX_INSET_BACKGROUND_4 = 4;
    public static final int INDEX_TEXT_5 = 5;
    public static final int INDEX_FULL_41 = 41;
    public static final int INDEX_FULL_15 = 15;
    public static final int INDEX_VIEW_41 = 41;
    public static final int INDEX_VIEW_14 = 14;
    public static final int INDEX_EXTENDED_6 = 6;
    public static final int INDEX_INSET_BACKGROUND_5 = 5;
    public static final int INDEX_FRAME_6 = 6;
    public static final int INDEX_MIXED_TRIPLE_ALT_0 = 0;
    public static final int INDEX_RANGE_2 = 2;
    public static final int INDEX_MIXED_9 = 9;
    public static final int INDEX_FULL_16 = 16;
    public static final int INDEX_TEXT_6 = 6;
    public static final int INDEX_FULL_42 = 42;
    public static final int INDEX_FRAME_7 = 7;
    public static final int INDEX_EXTENDED_7 = 7;
    public static final int INDEX_VIEW_15 = 15;
    public static final int INDEX_INSET_BACKGROUND_6 = 6;
    public static final int INDEX_MIXED_TRIPLE_ALT_1 = 1;
    public static final int INDEX_TEXT_7 = 7;
    public static final int INDEX_RANGE_3 = 3;
    public static final int INDEX_FULL_43 = 43;
    public static final int INDEX_FULL_17 = 17;
    /**
     * attrIdsGroup has 7 entries; two of them, 2130969438 and 2130969459, are at positions 4 and 6
     * here but at 1 and 2 in attrIdsGroupRelated.
     */
    public static final int INDEX_GROUP_0 = 0;
    public static final int INDEX_VIEW_16 = 16;
    public static final int INDEX_EXTENDED_28 = 28;
    public static final int INDEX_INSET_BACKGROUND_7 = 7;
    /**
     * The first four ids of attrIdsInset, 16843191 to 16843194, are positions 1 to 4 of
     * attrIdsInsetBackground, so INDEX_INSET_n and INDEX_INSET_BACKGROUND_(n+1) read the same id
     * for n from 0 to 3.
     */
    public static final int INDEX_INSET_0 = 0;
    public static final int INDEX_MIXED_TRIPLE_ALT_2 = 2;
    public static final int INDEX_FRAME_8 = 8;
    public static final int INDEX_TEXT_8 = 8;
    public static final int INDEX_RANGE_4 = 4;
    public static final int INDEX_FULL_18 = 18;
    public static final int INDEX_FULL_44 = 44;
    public static final int INDEX_VIEW_17 = 17;
    public static final int INDEX_EXTENDED_29 = 29;
    public static final int INDEX_GROUP_1 = 1;
    public static final int INDEX_INSET_BACKGROUND_8 = 8;
    public static final int INDEX_FRAME_9 = 9;
    public static final int INDEX_INSET_1 = 1;
    public static final int INDEX_TEXT_9 = 9;
    public static final int INDEX_RANGE_5 = 5;
    public static final int INDEX_FULL_19 = 19;
    public static final int INDEX_FULL_45 = 45;
    public static final int INDEX_VIEW_18 = 18;
    public static final int INDEX_GROUP_2 = 2;
    public static final int INDEX_EXTENDED_30 = 30;
    public static final int INDEX_FRAME_10 = 10;
    public static final int INDEX_INSET_BACKGROUND_9 = 9;
    public static final int INDEX_INSET_2 = 2;
    public static final int INDEX_RANGE_6 = 6;
    /**
     * INDEX_APP_TRIPLE_ values 0 to 2 cover all three entries of attrIdsAppTriple, from 2130969314
     * to 2130969591.
     */
    public static final int INDEX_APP_TRIPLE_0 = 0;
    public static final int INDEX_TEXT_10 = 10;
    public static final int INDEX_FULL_20 = 20;
    public static final int INDEX_FULL_46 = 46;
    public static final int INDEX_GROUP_3 = 3;
    public static final int INDEX_VIEW_19 = 19;
    public static final int INDEX_EXTENDED_31 = 31;
    public static final int INDEX_INSET_BACKGROUND_10 = 10;
    public static final int INDEX_FRAME_11 = 11;
    public static final int INDEX_INSET_3 = 3;
    public static final int INDEX_APP_TRIPLE_1 = 1;
    public static final int INDEX_RANGE_7 = 7;
    public static final int INDEX_FULL_47 = 47;
    public static final int INDEX_TEXT_12 = 12;
    public static final int INDEX_FULL_21 = 21;
    public static final int INDEX_GROUP_4 = 4;
    public static final int INDEX_EXTENDED_32 = 32;
    public static final int INDEX_VIEW_20 = 20;
    public static final int INDEX_INSET_BACKGROUND_11 = 11;
    public static final int INDEX_FRAME_12 = 12;
    public static final int INDEX_INSET_4 = 4;
    public static final int INDEX_APP_TRIPLE_2 = 2;
    public static final int INDEX_RANGE_8 = 8;
    public static final int INDEX_FULL_22 = 22;
    public static final int INDEX_TEXT_14 = 14;
    public static final int INDEX_FULL_48 = 48;
    public static final int INDEX_GROUP_5 = 5;
    public static final int INDEX_VIEW_21 = 21;
    public static final int INDEX_EXTENDED_35 = 35;
    public static final int INDEX_INSET_BACKGROUND_12 = 12;
    public static final int INDEX_FRAME_13 = 13;
    public static final int INDEX_RANGE_9 = 9;
    public static final int INDEX_FULL_23 = 23;
    public static final int INDEX_FULL_49 = 49;
    public static final int INDEX_INSET_5 = 5;
    public static final int INDEX_GROUP_6 = 6;
    public static final int INDEX_EXTENDED_36 = 36;
    public static final int INDEX_INSET_BACKGROUND_13 = 13;
    public static final int INDEX_FRAME_14 = 14;
    /**
     * 2130969074 is position 8 in attrIdsList but position 9, the last, in attrIdsInset, so
     * INDEX_LIST_8 and INDEX_INSET_9 name the same id.
     */
    public static final int INDEX_LIST_0 = 0;
    public static final int INDEX_INSET_6 = 6;
    public static final int INDEX_VIEW_22 = 22;
    public static final int INDEX_FULL_50 = 50;
    public static final int INDEX_FULL_24 = 24;
    /**
     * attrIdsLone has a single entry, so 0 is its only valid position.
     */
    public static final int INDEX_LONE_0 = 0;
    public static final int INDEX_INSET_BACKGROUND_14 = 14;
    public static final int INDEX_FRAME_15 = 15;
    public static final int INDEX_LIST_1 = 1;
    public static final int INDEX_INSET_7 = 7;
    public static final int INDEX_VIEW_23 = 23;
    /**
     * attrIdsCompact has 8 entries; its first id, 16843039, is also position 0 of attrIdsFrame, 4
     * of attrIdsView and 2 of attrIdsFull.
     */
    public static final int INDEX_COMPACT_0 = 0;
    public static final int INDEX_FULL_25 = 25;
    public static final int INDEX_FULL_51 = 51;
    public static final int INDEX_PAIR_0 = 0;
    public static final int INDEX_INSET_BACKGROUND_15 = 15;
    public static final int INDEX_BASE_0 = 0;
    public static final int INDEX_FRAME_16 = 16;
    public static final int INDEX_INSET_8 = 8;
    public static final int INDEX_VIEW_24 = 24;
    public static final int INDEX_LIST_2 = 2;
    public static final int INDEX_COMPACT_1 = 1;
    public static final int INDEX_FULL_26 = 26;
    public static final int INDEX_FULL_0 = 0;
    public static final int INDEX_FULL_52 = 52;
    public static final int INDEX_PAIR_1 = 1;
    public static final int INDEX_INSET_BACKGROUND_16 = 16;
    public static final int INDEX_INSET_9 = 9;
    public static final int INDEX_FULL_27 = 27;
    public static final int INDEX_VIEW_25 = 25;
    public static final int INDEX_COMPACT_2 = 2;
    /**
     * INDEX_DUAL_0 and INDEX_DUAL_1 read 2130969068 and 2130969161 from the two-entry attrIdsDual.
     */
    public static final int INDEX_DUAL_0 = 0;
    public static final int INDEX_COMPACT_3 = 3;
    public static final int INDEX_LIST_4 = 4;
    public static final int INDEX_FULL_54 = 54;
    public static final int INDEX_INSET_BACKGROUND_19 = 19;
    public static final int INDEX_VIEW_26 = 26;
    public static final int INDEX_FULL_2 = 2;
    public static final int INDEX_DUAL_1 = 1;
    public static final int INDEX_FULL_57 = 57;
    public static final int INDEX_FULL_28 = 28;
    public static final int INDEX_LINKED_0 = 0;
    public static final int INDEX_LIST_5 = 5;
    public static final int INDEX_COMPACT_4 = 4;
    public static final int INDEX_VIEW_1 = 1;
    public static final int INDEX_TRIPLE_0 = 0;
    public static final int INDEX_INSET_BACKGROUND_20 = 20;
    public static final int INDEX_FULL_29 = 29;
    public static final int INDEX_FULL_3 = 3;
    public static final int INDEX_VIEW_27 = 27;
    public static final int INDEX_VIEW_0 = 0;
    public static final int INDEX_FULL_1 = 1;
    public static final int INDEX_FULL_53 = 53;
    public static final int INDEX_LIST_3 = 3;
    /**
     * Every array below lists its ids in ascending numeric order; inserting an id shifts every
     * later position by one, so each INDEX_ constant past that point must be raised to match.
     */
    public static final int[] attrIds = {2130969155, 2130969156};
    public static final int[] attrIdsAlt = {2130969054};
    /**
     * attrIdsFrame has 18 entries at positions 0 to 17; INDEX_FRAME_11 reads 2130968998.
     */
    public static final int[] attrIdsFrame = {16843039, 16843840, 2130968652, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130968998, 2130969332, 2130969334, 2130969335, 2130969338, 2130969440, 2130969443};
    /**
     * A position past the end of an array, such as 42 here, throws ArrayIndexOutOfBoundsException
     * when read, so every INDEX_VIEW_ value must stay below the length of 42.
     */
    public static final int[] attrIdsView = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968719, 2130968720, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968741, 2130968742, 2130968743, 2130968745, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968907, 2130969009, 2130969023, 2130969030, 2130969420, 2130969440, 2130969443, 2130969452, 2130969564, 2130969568};
    public static final int[] attrIdsGroup = {2130968718, 2130968737, 2130968738, 2130968739, 2130969438, 2130969458, 2130969459};
    public static final int[] attrIdsPair = {2130968750, 2130968753};
    public static final int[] attrIdsTriple = {2130968751, 2130969223, 2130969439};
    public static final int[] attrIdsBasePair = {2130968662, 2130968663};
    /**
     * Positions 6 to 27 hold the 22 consecutive ids 2130968935 to 2130968956, so position 28 is
     * the first entry after that run, 2130969009.
     */
    public static final int[] attrIdsExtended = {16842766, 2130968652, 2130968653, 2130968674, 2130968894, 2130968907, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130969009, 2130969020, 2130969233, 2130969372, 2130969420, 2130969440, 2130969443, 2130969452, 2130969634};
    public static final int[] attrIdsBase = {2130968662};
    public static final int[] attrIdsDual = {2130969068, 2130969161};
    public static final int[] attrIdsForeground = {16843017, 16843264, 2130968995};
    public static final int[] attrIdsInputType = {16843296};
    public static final int[] attrIdsInsetBackground = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968652, 2130968653, 2130968822, 2130968894, 2130969021, 2130969024, 2130969028, 2130969029, 2130969031, 2130969032, 2130969420, 2130969440, 2130969443, 2130969490, 2130969491};
    public static final int[] attrIdsGroupRelated = {2130968717, 2130969438, 2130969459};
    public static final int[] attrIdsMixed = {16843277, 2130968847, 2130968848, 2130968849, 2130968850, 2130969319, 2130969379, 2130969659, 2130969660, 2130969661};
    /**
     * attrIdsInset has 10 entries, positions 0 to 9, matching INDEX_INSET_0 to INDEX_INSET_9.
     */
    public static final int[] attrIdsInset = {16843191, 16843192, 16843193, 16843194, 2130969052, 2130969061, 2130969062, 2130969069, 2130969070, 2130969074};
    public static final int[] attrIdsLinked = {2130968704, 2130969635};
    public static final int[] attrIdsLinkedCopy = {2130968704, 2130969635};
    public static final int[] attrIdsShared = {2130969440, 2130969443};
    public static final int[] attrIdsMixedTriple = {16843958, 16844159, 2130969160};
    public static final int[] attrIdsMixedTripleAlt = {16842804, 16844159, 2130969160};
    public static final int[] attrIdsAppTriple = {2130969314, 2130969495, 2130969591};
    public static final int[] attrIdsList = {2130968652, 2130968894, 2130969051, 2130969056, 2130969057, 2130969060, 2130969072, 2130969073, 2130969074, 2130969090, 2130969238};
    /**
     * 2130969223, the one entry here, is also position 1 of attrIdsTriple.
     */
    public static final int[] attrIdsSingle = {2130969223};
    public static final int[] attrIdsSingleAlt = {2130968669};
    public static final int[] attrIdsRange = {2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827};
    public static final int[] attrIdsCompact = {16843039, 2130968611, 2130968626, 2130968649, 2130968652, 2130968653, 2130968894, 2130969229};
    public static final int[] attrIdsLinkedSingle = {2130969635};
    public static final int[] attrIdsText = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968984, 2130968993, 2130969538, 2130969567};
    public static final int[] attrIdsLone = {2130969565};
    /**
     * Entries 5 to 15 are the eleven ids 2130968680 to 2130968690, and entries 55 and 56 are
     * 2130969440 and 2130969443, the same two ids that make up attrIdsShared.
     */
    public static final int[] attrIdsFull = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968917, 2130969004, 2130969005, 2130969006, 2130969007, 2130969012, 2130969014, 2130969015, 2130969016, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969360, 2130969361, 2130969362, 2130969368, 2130969369, 2130969370, 2130969440, 2130969443, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969499, 2130969500, 2130969501};
    /**
     * Read with INDEX_TEXT_TRIPLE_0 to INDEX_TEXT_TRIPLE_2, which give 16842804, 2130968905 and
     * 2130968906 in that order.
     */
    public static final int[] attrIdsTextTriple = {16842804, 2130968905, 2130968906};
}

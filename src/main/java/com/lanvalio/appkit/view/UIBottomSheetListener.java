package com.lanvalio.appkit.view;

/**
 * Listener for user interactions with an UIBottomSheet, as well as events from state changes and dragging.
 * */

abstract public class UIBottomSheetListener {
    /**
     * Called when the UIBottomSheet changes to the expanded state
     * @param sheet The UIBottomSheet that has been interacted with.
     * */
    void onBottomSheetExpanded (UIBottomSheet sheet) {}

    /**
     * Called when the UIBottomSheet changes to the half expanded state
     * @param sheet The UIBottomSheet that has been interacted with.
     * */
    void onBottomSheetHalfExpanded (UIBottomSheet sheet) {}

    /**
     * Called when the UIBottomSheet changes to the collapsed state
     * @param sheet The UIBottomSheet that has been interacted with.
     * */
    void onBottomSheetCollapsed (UIBottomSheet sheet) {}

    /**
     * Called when the UIBottomSheet changes to the hidden state
     * @param sheet The UIBottomSheet that has been interacted with.
     * */
    void onBottomSheetHidden (UIBottomSheet sheet) {}

    /**
     * Called when the UIBottomSheet is being dragged (moved)
     * @param sheet The UIBottomSheet that has been interacted with.
     * @param slideOffset The current slide offset.
     * */
    void onBottomSheetDragging (UIBottomSheet sheet, float slideOffset) {}
}

package com.lanvalio.appkit.view;

/**
 * Listener for user interactions with an bottom sheet dialog, as well as events from state changes and dragging.
 * */
public abstract class UIBottomSheetDialogListener extends UIBottomSheetListener {
    /**
     * Called when the UIBottomSheetDialog emits 'Accept' event
     * @param dialog The UIBottomSheetDialog that has been interacted with.
     * */
    public void onDialogAccept(UIBottomSheetDialog dialog) {}

    /**
     * Called when the UIBottomSheetDialog emits 'Dismiss' event
     * @param dialog The UIBottomSheetDialog that has been interacted with.
     * */
    public void onDialogDismiss(UIBottomSheetDialog dialog) {}
}

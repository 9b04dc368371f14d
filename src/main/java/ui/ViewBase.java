package ui;

/** Base of the app's view holders (app.ui.views); it adds nothing of its own. */
public class ViewBase {}

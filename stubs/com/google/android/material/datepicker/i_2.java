// Stand-in for Material Components' date picker calendar (com.google.android.material.datepicker, obfuscated
// i_2): it holds the month list (h), the RecyclerView that its posted scroll (StateTask kind 4) moves.
package com.google.android.material.datepicker;

import androidx.recyclerview.widget.RecyclerView;

public class i_2 {
    public final RecyclerView h;

    public i_2(RecyclerView h) {
        this.h = h;
    }
}

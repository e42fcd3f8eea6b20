/*
 * Shows a tutorial screen whose layout is inflated from the resource id given to the Fragment
 * constructor, and keeps a reference to the GIF view inside it.
 */
package com.zalvonex.zalvonex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvonex.zalvonex.R;

import pl.droidsonroids.gif.GifImageView;

public class TutorialFragment extends Fragment {
    GifImageView giv_tutorial;
    FrameLayout layout;

    public TutorialFragment() {
        // Passing the layout id lets the base onCreateView inflate it.
        super(R.layout.fragment_tutorial);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the inflated root of fragment_tutorial is a FrameLayout.
        layout = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        giv_tutorial = layout.findViewById(R.id.giv_tutorial);
        return layout;
    }

}

// Stand-in for Sceneform's com.google.ar.sceneform.ux.ArFragment: a fragment showing an
// ArSceneView whose frames run while the fragment is resumed; onUpdate is called each frame
// before the nodes are updated.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;

public class ArFragment extends Fragment implements Scene.OnUpdateListener {
    private ArSceneView arSceneView;
    private final PlaneDiscoveryController planeDiscoveryController = new PlaneDiscoveryController();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(inflater.getContext());
        arSceneView.getScene().addOnUpdateListener(this);
        return arSceneView;
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }

    @Override
    public void onResume() {
        super.onResume();
        arSceneView.resume();
    }

    @Override
    public void onPause() {
        arSceneView.pause();
        super.onPause();
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
    }
}

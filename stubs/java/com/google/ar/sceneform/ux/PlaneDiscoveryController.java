// Stand-in for Sceneform's com.google.ar.sceneform.ux.PlaneDiscoveryController: the "move your
// phone" hint; it only hides the instruction view it is given.
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private View instructionView;

    public void setInstructionView(View view) {
        instructionView = view;
    }

    public void hide() {
        if (instructionView != null) instructionView.setVisibility(View.GONE);
    }
}

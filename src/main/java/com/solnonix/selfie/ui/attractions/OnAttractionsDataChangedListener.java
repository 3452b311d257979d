/*
 * Callback for a tapped row whose attraction has children, carrying its id and parent.
 */
package com.solnonix.selfie.ui.attractions;

public interface OnAttractionsDataChangedListener {

    void onChangeAttractions(String attractionId, String parentAttractionId);

}

/*
 * Names the stamp slot being edited; NONE means nothing picked yet.
 */
package com.solnonix.selfie.ui.edit;

enum ItemType { NONE, HAT, MUSTACHE }

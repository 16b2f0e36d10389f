/*
 * Holds typed references to the views of the unit_card_editable layout: the unit's editable name
 * field, the delete and dropdown images, the add-module controls and a RecyclerView for modules.
 * Callers either inflate the layout through one of the inflate overloads or pass an existing root
 * to bind; both routes end in bind. Bind looks up each of the eight required views in a fixed
 * order and builds the binding only when all are found. On the first missing view it stops and
 * throws a NullPointerException carrying that view's resource name.
 */
package com.elrofen.alexandria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrofen.alexandria.R;

public final class UnitCardEditableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addModuleImageEdit;

  @NonNull
  public final TextView addModuleText;

  @NonNull
  public final ImageView deleteUnitButton;

  @NonNull
  public final ImageView dropdownImageEdit;

  @NonNull
  public final RecyclerView moduleEditableRecycler;

  @NonNull
  public final CardView newModuleCard;

  @NonNull
  public final CardView unitCardEditable;

  @NonNull
  public final EditText unitEditable;

  private UnitCardEditableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addModuleImageEdit, @NonNull TextView addModuleText,
      @NonNull ImageView deleteUnitButton, @NonNull ImageView dropdownImageEdit,
      @NonNull RecyclerView moduleEditableRecycler, @NonNull CardView newModuleCard,
      @NonNull CardView unitCardEditable, @NonNull EditText unitEditable) {
    this.rootView = rootView;
    this.addModuleImageEdit = addModuleImageEdit;
    this.addModuleText = addModuleText;
    this.deleteUnitButton = deleteUnitButton;
    this.dropdownImageEdit = dropdownImageEdit;
    this.moduleEditableRecycler = moduleEditableRecycler;
    this.newModuleCard = newModuleCard;
    this.unitCardEditable = unitCardEditable;
    this.unitEditable = unitEditable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitCardEditableBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout params apply and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitCardEditableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the parent's layout params while leaving attachment
    // to the flag; attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.unit_card_editable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitCardEditableBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    // Leaving this block early skips the constructor call, so the lines after it run only when a
    // view is missing.
    missingId: {
      id = R.id.addModuleImageEdit;
      ImageView addModuleImageEdit = ViewBindings.findChildViewById(rootView, id);
      if (addModuleImageEdit == null) {
        break missingId;
      }

      id = R.id.addModuleText;
      TextView addModuleText = ViewBindings.findChildViewById(rootView, id);
      if (addModuleText == null) {
        break missingId;
      }

      id = R.id.deleteUnitButton;
      ImageView deleteUnitButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteUnitButton == null) {
        break missingId;
      }

      id = R.id.dropdownImageEdit;
      ImageView dropdownImageEdit = ViewBindings.findChildViewById(rootView, id);
      if (dropdownImageEdit == null) {
        break missingId;
      }

      id = R.id.moduleEditableRecycler;
      RecyclerView moduleEditableRecycler = ViewBindings.findChildViewById(rootView, id);
      if (moduleEditableRecycler == null) {
        break missingId;
      }

      id = R.id.newModuleCard;
      CardView newModuleCard = ViewBindings.findChildViewById(rootView, id);
      if (newModuleCard == null) {
        break missingId;
      }

      id = R.id.unitCardEditable;
      CardView unitCardEditable = ViewBindings.findChildViewById(rootView, id);
      if (unitCardEditable == null) {
        break missingId;
      }

      id = R.id.unitEditable;
      EditText unitEditable = ViewBindings.findChildViewById(rootView, id);
      if (unitEditable == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; another root type throws
      // ClassCastException here.
      return new UnitCardEditableBinding((ConstraintLayout) rootView, addModuleImageEdit,
          addModuleText, deleteUnitButton, dropdownImageEdit, moduleEditableRecycler, newModuleCard,
          unitCardEditable, unitEditable);
    }
    // After the block, id holds the id of the view that failed, and getResourceName turns it into
    // a package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

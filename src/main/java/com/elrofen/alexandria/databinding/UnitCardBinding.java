/*
 * Holds typed references to the views of the unit_card layout so callers reach them without
 * repeated lookups. Both inflate overloads inflate the layout and pass the root to bind, which
 * finds the six required child views by id and hands them, with the root, to the private
 * constructor. Since the constructor is private and only bind calls it, every public field is set
 * once and is non-null. If any required view is absent, bind throws rather than return a partial
 * binding.
 */
package com.elrofen.alexandria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrofen.alexandria.R;

public final class UnitCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView courseCardEditable;

  @NonNull
  public final ImageView dropdownImage;

  @NonNull
  public final TextView moduleDesc;

  @NonNull
  public final TextView moduleName;

  @NonNull
  public final CardView unitCard;

  @NonNull
  public final TextView unitName;

  private UnitCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView courseCardEditable, @NonNull ImageView dropdownImage,
      @NonNull TextView moduleDesc, @NonNull TextView moduleName, @NonNull CardView unitCard,
      @NonNull TextView unitName) {
    this.rootView = rootView;
    this.courseCardEditable = courseCardEditable;
    this.dropdownImage = dropdownImage;
    this.moduleDesc = moduleDesc;
    this.moduleName = moduleName;
    this.unitCard = unitCard;
    this.unitName = unitName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent supply layout params during inflation while attaching is
    // done separately below; parent must be non-null when attachToParent is true, because addView
    // is called on it.
    View root = inflater.inflate(R.layout.unit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitCardBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    // The checks run in this order, so when several views are missing the error names the first in
    // the sequence, for example courseCardEditable rather than unitName.
    missingId: {
      id = R.id.courseCardEditable;
      CardView courseCardEditable = ViewBindings.findChildViewById(rootView, id);
      if (courseCardEditable == null) {
        break missingId;
      }

      id = R.id.dropdownImage;
      ImageView dropdownImage = ViewBindings.findChildViewById(rootView, id);
      if (dropdownImage == null) {
        break missingId;
      }

      id = R.id.moduleDesc;
      TextView moduleDesc = ViewBindings.findChildViewById(rootView, id);
      if (moduleDesc == null) {
        break missingId;
      }

      id = R.id.moduleName;
      TextView moduleName = ViewBindings.findChildViewById(rootView, id);
      if (moduleName == null) {
        break missingId;
      }

      id = R.id.unitCard;
      CardView unitCard = ViewBindings.findChildViewById(rootView, id);
      if (unitCard == null) {
        break missingId;
      }

      id = R.id.unitName;
      TextView unitName = ViewBindings.findChildViewById(rootView, id);
      if (unitName == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; a root of any other type fails here
      // with a ClassCastException.
      return new UnitCardBinding((ConstraintLayout) rootView, courseCardEditable, dropdownImage,
          moduleDesc, moduleName, unitCard, unitName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Names the view by full resource name, for example "com.elrofen.alexandria:id/unitName".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

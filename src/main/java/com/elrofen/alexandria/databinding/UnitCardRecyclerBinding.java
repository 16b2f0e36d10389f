/*
 * Holds typed references to the views of the unit_card_recycler layout: a dropdown image, a
 * RecyclerView for modules, a unit title text and the card. Inflation goes through bind, which
 * finds the four required child views by id in a fixed order. If any is missing it throws a
 * NullPointerException naming the first missing id; otherwise it returns a binding whose public
 * fields are all non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrofen.alexandria.R;

public final class UnitCardRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dropdownImage;

  @NonNull
  public final RecyclerView moduleRecycler;

  @NonNull
  public final TextView tvUnit;

  @NonNull
  public final CardView unitCard;

  private UnitCardRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dropdownImage, @NonNull RecyclerView moduleRecycler,
      @NonNull TextView tvUnit, @NonNull CardView unitCard) {
    this.rootView = rootView;
    this.dropdownImage = dropdownImage;
    this.moduleRecycler = moduleRecycler;
    this.tvUnit = tvUnit;
    this.unitCard = unitCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitCardRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitCardRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params during inflation; attaching happens only
    // through the flag, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.unit_card_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitCardRecyclerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    // Because the lookups run in order, a layout missing both dropdownImage and unitCard reports
    // dropdownImage.
    missingId: {
      id = R.id.dropdownImage;
      ImageView dropdownImage = ViewBindings.findChildViewById(rootView, id);
      if (dropdownImage == null) {
        break missingId;
      }

      id = R.id.moduleRecycler;
      RecyclerView moduleRecycler = ViewBindings.findChildViewById(rootView, id);
      if (moduleRecycler == null) {
        break missingId;
      }

      // The layout's id is tv_unit while the field is named tvUnit; the lookup must use the id as
      // the layout declares it.
      id = R.id.tv_unit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      id = R.id.unitCard;
      CardView unitCard = ViewBindings.findChildViewById(rootView, id);
      if (unitCard == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new UnitCardRecyclerBinding((ConstraintLayout) rootView, dropdownImage, moduleRecycler,
          tvUnit, unitCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

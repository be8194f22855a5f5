/*
 * Shows a bottom sheet for creating or editing a Category, with a name field, a grid of emoji
 * icons, a grid of color swatches, and OK, cancel, delete and timer buttons. newInstance puts the
 * category into the arguments, and onCreate reads it back, where null means a new category.
 * onCreateView builds both grids and checks one swatch, and onClick updates the chosen icon and
 * color fields and then reports to the CategoryDialogListener. onClick tells icon and color
 * buttons apart only by the ids 1 and 2 set on them in onCreateView, and each button carries its
 * value in its tag.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import java.util.Random;

public class ManageAppsCategoryBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Index into KidsLauncher.emojiIcons that is stored on the saved category; it is -1 only until
     * onCreateView sets it from a random pick or from the edited category.
     */
    private int iconIndex = -1;
    /**
     * ARGB color of the checked swatch; onCreateView always sets it, either from the edited
     * category or from the first swatch in the grid.
     */
    private int selectedColor = 0;
    private Category category;
    private CategoryDialogListener listener;
    /**
     * Swatch that currently shows the check mark; onClick clears its image before moving the mark,
     * so it has to be set before any color is clicked.
     */
    private ImageButton selectedColorButton;
    private EditText nameEditText;

    /**
     * The listener is kept in a plain field, not in the arguments, so a fragment rebuilt by the
     * framework from its arguments has a null listener; every callback in onClick checks for that.
     */
    public static ManageAppsCategoryBottomSheetDialog newInstance(Category c, CategoryDialogListener listener) {
        ManageAppsCategoryBottomSheetDialog f = new ManageAppsCategoryBottomSheetDialog();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("category", c);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Once the dialog is shown, the sheet is forced to the expanded state so the whole form is
        // visible instead of stopping at the peek height.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null category here means the sheet creates a new one; onCreateView and onClick both
        // branch on it.
        category = (Category) getArguments().getSerializable("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_apps_category_bottom_sheet, container, false);
        nameEditText = view.findViewById(R.id.manage_apps_category_name);
        ViewGroup gridIcons = view.findViewById(R.id.manage_apps_category_icon_root);
        ViewGroup gridColors = view.findViewById(R.id.manage_apps_category_color_root);
        if (category == null) {
            // A new category starts with a random icon (with 20 icons, nextInt returns 0 to 19)
            // and has no timer button.
            iconIndex = new Random().nextInt(KidsLauncher.emojiIcons.length);
            view.findViewById(R.id.timerButton).setVisibility(View.GONE);
        } else {
            try {
                TextView titleTextView = view.findViewById(R.id.textView5);
                titleTextView.setText(R.string.edit_category);

                nameEditText.setText(category.getName());
                // Places the cursor after the existing name.
                nameEditText.setSelection(category.getName().length());
                // The category's own color gets a checked swatch that is added before the random
                // ones, so it is child 0 of the color grid and stays selectable.
                ImageButton button = (ImageButton) inflater.inflate(R.layout.manage_apps_cateogry_color_btn, gridColors, false);
                button.setId(2);
                button.setBackgroundColor(category.getColorFilter());
                button.setImageResource(R.drawable.baseline_check_white_36dp);
                button.setTag(category.getColorFilter());
                button.setOnClickListener(this);
                gridColors.addView(button);
                selectedColorButton = button;
                selectedColor = category.getColorFilter();

                iconIndex = category.getIconResource();
                // The delete button stays hidden for the category whose id is -2L; every other
                // edited category can be deleted.
                if (category.getId() != -2L) {
                    view.findViewById(R.id.manage_category_btn_delete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.manage_category_btn_delete).setOnClickListener(this);
                }

                view.findViewById(R.id.timerButton).setOnClickListener(this);
            } catch (Exception e) {
                Utility.logError("ManageAppsCategoryBottomSheetDialog error:", "ManageAppsCategoryBottomSheetDialog", e);
            }
        }
        view.findViewById(R.id.manage_category_btn_ok).setOnClickListener(this);
        view.findViewById(R.id.manage_category_btn_cancel).setOnClickListener(this);

        // Every icon button shares id 1, and its tag is its index into KidsLauncher.emojiIcons.
        // onClick relies on both.
        for (int i = 0; i < KidsLauncher.emojiIcons.length; i++) {
            try {
                ImageButton button = (ImageButton) inflater.inflate(R.layout.manage_apps_cateogry_icon_btn, gridIcons, false);
                button.setImageResource(KidsLauncher.emojiIcons[i]);
                button.setId(1);
                button.setTag(i);
                button.setOnClickListener(this);

                gridIcons.addView(button);
            } catch (Exception e) {
                Utility.logError("onCreateView Error:", "ManageAppsCategoryBottomSheetDialog", e);
            }
        }
        Random random = new Random();
        // Adds fifty opaque swatches with random RGB channels, each 0 to 255; the tag holds the
        // same int as the background so onClick can read the color back.
        for (int i = 0; i < 50; i++) {
            try {
                ImageButton button = (ImageButton) inflater.inflate(R.layout.manage_apps_cateogry_color_btn, gridColors, false);
                button.setId(2);
                int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                button.setBackgroundColor(color);
                button.setTag(color);
                gridColors.addView(button);
                button.setOnClickListener(this);
            } catch (Exception e) {
                Utility.logError("onCreateView Error: ", "ManageAppsCategoryBottomSheetDialog", e);
            }
        }

        // With no edited category no swatch is checked yet, so the first random swatch becomes the
        // default; when editing, child 0 is already the category's own swatch.
        if (selectedColorButton == null) {
            selectedColorButton = (ImageButton) gridColors.getChildAt(0);
            selectedColorButton.setImageResource(R.drawable.baseline_check_white_36dp);
            selectedColor = (int) selectedColorButton.getTag();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // color buttons carry id 2
            case 2:
                // Moves the check mark by clearing the old swatch and marking the clicked one,
                // then remembers the clicked swatch's tag as the color.
                selectedColorButton.setImageResource(0);
                ImageButton b = (ImageButton) v;
                b.setImageResource(R.drawable.baseline_check_white_36dp);
                int tag = (int) b.getTag();
                selectedColorButton = b;
                selectedColor = tag;
                break;
            // icon buttons carry id 1
            case 1:
                // Only the index is recorded; the icon grid shows no selection mark.
                iconIndex = (int) v.getTag();
                break;
            case R.id.manage_category_btn_cancel:
                dismiss();
                break;
            case R.id.manage_category_btn_ok:
                // An empty name shows an error on the field and keeps the sheet open.
                if (TextUtils.isEmpty(nameEditText.getText())) {
                    nameEditText.setError(getString(R.string.manage_app_e_empty_cat_name));
                    return;
                }
                nameEditText.setError(null);
                // If the listener rejects the name the sheet stays open, and any message about it
                // is left to the listener.
                if (listener != null && !listener.validateName(nameEditText.getText().toString())) {
                    break;
                } else {
                    if (category == null)
                        Utility.logMessage("NewCategoryCreated");
                    // A new category gets id -1L with the chosen color and name; an edited one is
                    // changed in place, so the caller's own object holds the new values.
                    Category c = category;
                    if (c == null) {
                        c = new Category(-1L, selectedColor, nameEditText.getText().toString(), true);
                    } else {
                        category.setColorFilter(selectedColor);
                        category.setName(nameEditText.getText().toString());
                    }
                    // The icon is applied in both cases, and the sheet is dismissed before
                    // onCategorySaved runs.
                    c.setIconResourceIndex(iconIndex);
                    dismiss();
                    if (listener != null) {
                        listener.onCategorySaved(c);
                    }
                }
                break;
            // Delete is only wired up for an edited category, so category is non-null when this
            // runs.
            case R.id.manage_category_btn_delete:
                dismiss();
                if (listener != null) {
                    listener.onCategoryDeleted(category);
                }
                break;
            case R.id.timerButton:
                // Unlike save and delete, the timer callback runs before dismiss.
                if (listener != null) {
                    listener.onTimerRequested();
                }
                dismiss();
                break;
        }
    }

    /**
     * Callbacks from the sheet to its host: validateName decides whether saving goes ahead, and
     * the other three report the chosen action.
     */
    public interface CategoryDialogListener {
        boolean validateName(String name);

        void onCategorySaved(Category category);

        void onCategoryDeleted(Category category);

        void onTimerRequested();
    }


}

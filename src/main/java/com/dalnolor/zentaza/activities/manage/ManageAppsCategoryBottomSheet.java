/*
 * Shows a bottom sheet form for creating a new category or editing one, with a name field, a row
 * of icon buttons and a row of color buttons. newInstance puts the category in the fragment
 * arguments and the listener in a field, and onCreate reads the category back; a null category
 * means create mode. onCreateView builds the buttons and picks the starting icon and color.
 * onClick records choices and handles the OK, delete, cancel and timer buttons, and results leave
 * through CategorySheetListener.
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

public class ManageAppsCategoryBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Receives the save, delete, name check and timer callbacks; each call through it is guarded
     * by a null check, so the sheet still dismisses without one.
     */
    private CategorySheetListener listener;
    private Category category;
    private EditText nameField;
    /**
     * Icon choice written to the category on save; onCreateView always sets it, either from the
     * category or at random.
     */
    private int iconIndex = -1;
    /**
     * The color button now showing the check mark, kept in step with selectedColor; onClick moves
     * the mark and the value together.
     */
    private ImageButton selectedColorButton;
    private int selectedColor = 0;


    public static ManageAppsCategoryBottomSheet newInstance(Category category, CategorySheetListener listener) {
        ManageAppsCategoryBottomSheet fragment = new ManageAppsCategoryBottomSheet();
        fragment.listener = listener;

        Bundle arguments = new Bundle();
        // The category goes into the arguments Bundle; passing null here makes onCreate read null,
        // and the sheet then runs in create mode.
        arguments.putSerializable("category", category);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // Opens the sheet fully as soon as it is shown, rather than leaving it at its
                // default peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (Category) getArguments().getSerializable("category");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.manage_apps_category_bottom_sheet, container, false);

        nameField = root.findViewById(R.id.manage_apps_category_name);
        ViewGroup iconRoot = root.findViewById(R.id.manage_apps_category_icon_root);
        ViewGroup colorRoot = root.findViewById(R.id.manage_apps_category_color_root);
        if (category != null) {
            try {

                ((TextView) root.findViewById(R.id.textView5)).setText(R.string.edit_category);
                nameField.setText(category.getName());
                // Puts the cursor after the existing name, so typing appends to it.
                nameField.setSelection(category.getName().length());

                // In edit mode the category's own color is added first and already checked, so it
                // is child 0 of the color row and stays selected until another color is tapped.
                ImageButton colorBtn = (ImageButton) inflater.inflate(R.layout.manage_apps_cateogry_color_btn, colorRoot, false);
                colorBtn.setId(2);
                colorBtn.setBackgroundColor(category.getColorFilter());
                colorBtn.setImageResource(R.drawable.baseline_check_white_36dp);
                // The tag holds the color as an int, which onClick casts back when this button is
                // tapped.
                colorBtn.setTag(category.getColorFilter());
                colorBtn.setOnClickListener(this);
                colorRoot.addView(colorBtn);
                selectedColorButton = colorBtn;
                selectedColor = category.getColorFilter();

                // Keeps the category's current icon, so saving without tapping an icon leaves it
                // unchanged.
                iconIndex = category.getIconResource();


                // A category whose id is -2L gets no delete button; every other edited category
                // shows one.
                if (category.getId() != -2L) {
                    root.findViewById(R.id.manage_category_btn_delete).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.manage_category_btn_delete).setOnClickListener(ManageAppsCategoryBottomSheet.this);
                }
                // The timer button is wired only in edit mode; create mode hides it below.
                root.findViewById(R.id.timerButton).setOnClickListener(this);
            } catch (Exception ex) {
                Utility.logError("ManageAppsCategoryBottomSheetDialog error:", "ManageAppsCategoryBottomSheetDialog",ex);
            }
        } else {
            Random rand = new Random();
            // nextInt(length) gives 0 to length-1, so with 5 icons the pick is 0 to 4. This
            // needs at least one icon, because a bound of 0 makes nextInt throw.
            iconIndex = rand.nextInt(KidsLauncher.emojiIcons.length);
            root.findViewById(R.id.timerButton).setVisibility(View.GONE);
        }
        root.findViewById(R.id.manage_category_btn_ok).setOnClickListener(this);
        root.findViewById(R.id.manage_category_btn_cancel).setOnClickListener(this);
        // Adds one button per icon, tagged with its array index, which onClick stores in
        // iconIndex; no icon button shows which one is selected.
        for (int i = 0; i < KidsLauncher.emojiIcons.length; i++) {
            try {
                ImageButton btn = (ImageButton) inflater.inflate(R.layout.manage_apps_cateogry_icon_btn, iconRoot, false);
                btn.setImageResource(KidsLauncher.emojiIcons[i]);
                btn.setId(1);
                btn.setTag(i);
                btn.setOnClickListener(this);
                iconRoot.addView(btn);
            } catch (Exception ex) {
                Utility.logError("onCreateView Error:", "ManageAppsCategoryBottomSheetDialog",ex);
            }
        }
        Random rand = new Random();
        // Adds 50 opaque random colors, each channel 0 to 255, after the category color if there
        // is one, so in edit mode the row holds 51 buttons.
        for (int i = 0; i < 50; i++) {
            try {
                ImageButton btn = (ImageButton) inflater.inflate(R.layout.manage_apps_cateogry_color_btn, colorRoot, false);
                btn.setId(2);
                int color = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
                btn.setBackgroundColor(color);
                btn.setTag(color);
                colorRoot.addView(btn);
                btn.setOnClickListener(this);
            } catch (Exception ex) {
                Utility.logError("onCreateView Error: ", "ManageAppsCategoryBottomSheetDialog", ex);
            }
        }


        // Only in create mode is nothing selected yet, so the first random color gets the check
        // mark and becomes the default.
        if (selectedColorButton == null) {
            selectedColorButton = (ImageButton) colorRoot.getChildAt(0);
            selectedColorButton.setImageResource(R.drawable.baseline_check_white_36dp);
            selectedColor = (int) selectedColorButton.getTag();
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // Icon buttons carry id 1, color buttons id 2
        switch (v.getId()) {
            case 2:
                // Clears the check on the old button before marking the tapped one, so exactly one
                // color shows a check; tapping the already checked button clears it and marks it
                // again.
                selectedColorButton.setImageResource(0);
                ((ImageButton) v).setImageResource(R.drawable.baseline_check_white_36dp);
                selectedColorButton = (ImageButton) v;
                selectedColor = (int) v.getTag();
                break;
            case 1:
                iconIndex = (int) v.getTag();
                break;
            case R.id.manage_category_btn_ok:
                Utility.logEvent("NewCategoryCreated");
                // An empty name sets an error on the field and returns, leaving the sheet open.
                if (android.text.TextUtils.isEmpty(nameField.getText())) {
                    nameField.setError(getString(R.string.manage_app_e_empty_cat_name));
                    return;
                }
                nameField.setError(null);
                // The listener can reject the name; the sheet then stays open and sets no error of
                // its own.
                if (listener != null && !listener.validateName(nameField.getText().toString())) {
                    return;
                }

                // Editing changes the Category object that was passed in and returns that same
                // object; creating builds a new one with id -1L.
                Category savedCategory = category;
                if (savedCategory == null) {
                    savedCategory = new Category(-1L, selectedColor, nameField.getText().toString(), true);
                } else {
                    savedCategory.setColorFilter(selectedColor);
                    savedCategory.setName(nameField.getText().toString());
                }
                savedCategory.setIconResourceIndex(iconIndex);

                // The sheet is dismissed before the listener runs, here and for delete; the timer
                // button calls the listener first.
                dismiss();
                if (listener != null)
                    listener.onCategorySaved(savedCategory);
                break;
            case R.id.manage_category_btn_delete:
                dismiss();
                if (listener != null)
                    listener.onCategoryDeleted(category);
                break;
            case R.id.manage_category_btn_cancel:
                dismiss();
                break;
            case R.id.timerButton:
                if(listener!=null) {
                    listener.onTimerClick();
                }
                dismiss();
                break;
        }
    }


    /**
     * Callbacks to the screen that opens the sheet: validateName runs before a save and can block
     * it, and each of the others follows its matching button.
     */
    public interface CategorySheetListener {
        void onCategorySaved(Category category);

        void onCategoryDeleted(Category category);

        boolean validateName(String name);

        void onTimerClick();
    }
}

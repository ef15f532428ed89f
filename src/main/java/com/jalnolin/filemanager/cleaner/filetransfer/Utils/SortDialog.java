/*
 * A bottom sheet that lets the user pick a sort field (name, size or date) and a direction,
 * starting from the stored sort type. When Done is pressed, it reports the choice to an
 * OnMenuActionListener as one code from 1 to 6. The listener comes from the constructor or, after
 * re-creation, from the target fragment or the host in onAttach. onCreateView inflates the layout
 * and wires the buttons through initViews, and onCreateDialog gives the window a layered
 * background.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SortDialog extends BottomSheetDialogFragment {
    RadioButton ascendingButton;
    RadioButton descendingButton;
    View dialogView;
    OnMenuActionListener listener;
    AppCompatRadioButton sortByDateButton;
    AppCompatRadioButton sortByNameButton;
    AppCompatRadioButton sortBySizeButton;

    /**
     * The framework uses this constructor to re-create the sheet; the listener is then null until
     * onAttach sets it.
     */
    public SortDialog() {
    }

    public SortDialog(OnMenuActionListener listener) {
        this.listener = listener;
        // Kept as the target too, so that a sheet re-created with no arguments finds it again.
        if (listener instanceof Fragment) setTargetFragment((Fragment) listener, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the target fragment, else the host context; whichever is used must
        // implement OnMenuActionListener, or the cast throws ClassCastException.
        if (listener == null) listener = (OnMenuActionListener) (getTargetFragment() != null ? getTargetFragment() : context);
    }

    private void initViews() {
        this.sortByNameButton = this.dialogView.findViewById(R.id.sort_by_name);
        this.sortByDateButton = this.dialogView.findViewById(R.id.sort_by_date);
        this.sortBySizeButton = this.dialogView.findViewById(R.id.sort_by_size);
        this.ascendingButton = this.dialogView.findViewById(R.id.sort_by_asc);
        this.descendingButton = this.dialogView.findViewById(R.id.sort_by_desc);
        LinearLayout cancelButton = this.dialogView.findViewById(R.id.btn_cancel);
        LinearLayout doneButton = this.dialogView.findViewById(R.id.btn_done);
        // Codes: 1 name ascending, 2 name descending, 3 size descending, 4 size ascending, 5 date
        // descending, 6 date ascending. These match the codes the Done handler sends.
        int currentSort = PermissionUtils.getSortType(getActivity());
        if (currentSort == 1) {
            this.sortByNameButton.setChecked(true);
            this.ascendingButton.setChecked(true);
        } else if (currentSort == 2) {
            this.sortByNameButton.setChecked(true);
            this.descendingButton.setChecked(true);
        } else if (currentSort == 3) {
            this.sortBySizeButton.setChecked(true);
            this.descendingButton.setChecked(true);
        } else if (currentSort == 4) {
            this.sortBySizeButton.setChecked(true);
            this.ascendingButton.setChecked(true);
        } else if (currentSort == 5) {
            this.sortByDateButton.setChecked(true);
            this.descendingButton.setChecked(true);
        } else if (currentSort == 6) {
            this.sortByDateButton.setChecked(true);
            this.ascendingButton.setChecked(true);
        } else {
            // Any other stored value checks name but neither direction, so Done then sends 2,
            // because ascending is unchecked.
            this.sortByNameButton.setChecked(true);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checkSortName = SortDialog.this.sortByNameButton.isChecked();
                boolean checkSortDate = SortDialog.this.sortByDateButton.isChecked();
                boolean checkSortSize = SortDialog.this.sortBySizeButton.isChecked();
                // Only ascending is read, so any state other than ascending checked gives the
                // descending code: date with descending gives 5.
                boolean checkAscend = SortDialog.this.ascendingButton.isChecked();
                if (checkSortName) {
                    SortDialog.this.listener.onSortOptionSelected(checkAscend ? 1 : 2);
                } else if (checkSortDate) {
                    SortDialog.this.listener.onSortOptionSelected(checkAscend ? 6 : 5);
                } else if (checkSortSize) {
                    SortDialog.this.listener.onSortOptionSelected(checkAscend ? 4 : 3);
                }
                // Closes whether or not a code was sent; when no field is checked, the listener is
                // not called.
                SortDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet without calling the listener.
                SortDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why the custom bottom sheet
        // theme is applied in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.dialogView = inflater.inflate(R.layout.dialog_sort, container, false);
        // initViews needs dialogView set first, since it looks up every button inside it.
        initViews();
        return this.dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window background is replaced only on API 23 and up, where
        // LayerDrawable.setLayerInsetTop exists; the inner check repeats the same condition.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels;
                // Layer 0 is an empty GradientDrawable with no color, and layer 1 is a white
                // rectangle (shape 0 is GradientDrawable.RECTANGLE).
                GradientDrawable emptyDrawable = new GradientDrawable();
                GradientDrawable whiteDrawable = new GradientDrawable();
                whiteDrawable.setShape(0);
                whiteDrawable.setColor(getResources().getColor(R.color.white));
                LayerDrawable ld = new LayerDrawable(new Drawable[]{emptyDrawable, whiteDrawable});
                if (Build.VERSION.SDK_INT >= 23) {
                    // Push the white layer below the screen height
                    ld.setLayerInsetTop(1, height);
                }
                window.setBackgroundDrawable(ld);
            }
        }
        return dialog;
    }
}

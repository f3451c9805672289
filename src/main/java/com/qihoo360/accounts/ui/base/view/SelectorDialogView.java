/*
 * A dialog that inflates its View and shows a title, message and items, reporting the chosen index
 * to a ChoiceListener.
 */
package com.qihoo360.accounts.ui.base.view;

import android.view.LayoutInflater;
import android.view.View;

public interface SelectorDialogView {
    View inflateView(LayoutInflater inflater);

    public interface ChoiceListener {
        void onChoice(int which);
    }

    public interface OptionListener {
        void onOption(int which, EmptyMarker target);
    }

    /**
     * Declares no methods; OptionListener takes it as its marker parameter type.
     */
    public interface EmptyMarker {

    }

    void showOptions(ChoiceListener listener, String title, CharSequence message, String... items);
}

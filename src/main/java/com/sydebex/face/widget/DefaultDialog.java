/*
 * Builds a themed dialog from a fixed layout that shows a title, an optional message and an
 * optional single negative button. Callers set values on the nested Builder and then call
 * create(). create() inflates the layout, fills its views from the stored values and returns the
 * dialog without showing it.
 */
package com.sydebex.face.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydebex.R;

/**
 * Both constructors only pass through to Dialog; the builder always uses the themed one.
 */
public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context) {
        super(context);
    }

    public DefaultDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds text and the listener until create() reads them. Every setter returns the builder so
     * calls can be chained, and a later call to a setter overwrites the earlier value.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String negative;
        /**
         * Receives the dialog and BUTTON_NEGATIVE when the button is tapped. Nothing here
         * dismisses the dialog, so the listener has to do that if it should close.
         */
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * getString gives the resource's plain text; any styling markup is dropped.
         */
        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }


        /**
         * Plain text, as in setMessage(int).
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setNegativeButton(int negative, DialogInterface.OnClickListener listener) {
            this.negative = context.getString(negative);
            this.negativeButtonClickListener = listener;
            return this;
        }


        public Builder setNegativeButton(String negative, DialogInterface.OnClickListener listener) {
            this.negative = negative;
            this.negativeButtonClickListener = listener;
            return this;
        }


        public DefaultDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DefaultDialog dialog = new DefaultDialog(context,
                    R.style.DefaultDialog);
            // Inflated with no parent, so the layout root's own size attributes are not applied;
            // the WRAP_CONTENT params passed on the next line size it instead.
            View layout = inflater.inflate(R.layout.widget_face_dialog, null);

            // The title is set even when null, which leaves that view empty. A null message skips
            // its setText, so the message view keeps whatever text the layout defines.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);

            // set the button
            if (negative != null) {
                ((TextView) layout.findViewById(R.id.dialog_button)).setText(negative);
                // With button text but no listener, the button is shown but tapping it does
                // nothing.
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.dialog_button)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The anonymous class reads the builder's field at tap time.
                                    // Calling setNegativeButton again on the same builder
                                    // therefore changes what an already created dialog calls.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // 不显示按钮
                layout.findViewById(R.id.dialog_button).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

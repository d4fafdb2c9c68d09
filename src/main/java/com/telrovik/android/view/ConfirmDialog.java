/*
 * Builds a confirmation dialog on top of AlertView. The constructor inflates a layout through
 * AlertView, and initViews looks up the title, message, input, progress and button views by id.
 * ConfirmDialogBuilder creates one dialog when it is constructed. Each setter fills in and reveals
 * one of those views or stores a listener, and build returns that same instance, ready for show or
 * showAtBottom. Button clicks only call the supplied listener; only the close button also
 * dismisses, so other listeners must dismiss the dialog themselves.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.android.buildconfig.R;

public class ConfirmDialog extends AlertView {
    /**
     * Receives the input field's text as it stands when the right button is pressed; used by
     * setRightInputButton.
     */
    public interface OnDialogInputListener {
        void onConfirm(ConfirmDialog dialog, String input);
    }

    private EditText inputField;
    private boolean inputEnabled = false;

    private boolean cancelable2;

    public interface DialogButtonListener {
        void onClick(ConfirmDialog dialog);
    }

    private TextView titleView;
    private TextView messageView;
    /**
     * Public so callers can change the text after build; enableInput hides it.
     */
    public TextView secondaryMessage;
    private TextView tertiaryMessage;
    /**
     * Public so callers can update progress after build, not only through setProgress.
     */
    public ProgressBar progressBar;

    private TextView leftButton;
    private TextView rightButton;
    private TextView neutralButton;
    private TextView thirdButton;
    private ImageButton closeButton;
    /**
     * Called by the close button before the dialog dismisses itself; while null the button only
     * dismisses.
     */
    private DialogButtonListener closeListener;
    private LinearLayout buttonGroup;
    private TextView stackedLeftButton;
    private TextView stackedRightButton;
    private OnDialogInputListener inputListener;
    private LinearLayout checkContainer;
    private CheckBox checkBox;


    /**
     * The layout must contain every id initViews looks up. close_btn is used at once, so a layout
     * without it fails here; a missing other id fails later, in the builder setter that uses it.
     */
    public ConfirmDialog(Context context, int layoutId) {
        super(context, layoutId);
        initViews(context);
    }

    /**
     * Each builder owns one dialog created up front, and setters change it immediately, so build
     * called twice returns the same instance with every change applied.
     */
    public static class ConfirmDialogBuilder {
        private Context context;
        private ConfirmDialog dialog;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
            // Always uses view_alert_view, so builder dialogs start with the default layout and
            // AlertSettings.defaults().
            this.dialog = new ConfirmDialog(context, R.layout.view_alert_view);
        }

        /**
         * Replaces the settings set by the constructor; show reads them when called, so this must
         * come before the dialog is shown.
         */
        public ConfirmDialogBuilder setConfig(AlertSettings config) {
            this.dialog.config = config;
            return this;
        }

        /**
         * Like the other text setters, this makes its view visible; views never set keep whatever
         * visibility the layout gives them.
         */
        public ConfirmDialogBuilder setTitle(String title) {
            this.dialog.titleView.setVisibility(View.VISIBLE);
            this.dialog.titleView.setText(title);
            return this;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.dialog.messageView.setVisibility(View.VISIBLE);
            this.dialog.messageView.setText(message);
            return this;
        }

        public ConfirmDialogBuilder setSecondaryMessage(String message) {
            this.dialog.secondaryMessage.setVisibility(View.VISIBLE);
            this.dialog.secondaryMessage.setText(message);
            return this;
        }

        public ConfirmDialogBuilder setTertiaryMessage(String message) {
            this.dialog.tertiaryMessage.setVisibility(View.VISIBLE);
            this.dialog.tertiaryMessage.setText(message);
            return this;
        }

        /**
         * Html.fromHtml turns the markup into styled text, so tags are not displayed; this shares
         * its view with setSecondaryMessage, and the later call wins.
         */
        public ConfirmDialogBuilder setSecondaryMessageHtml(String message) {
            this.dialog.secondaryMessage.setVisibility(View.VISIBLE);
            this.dialog.secondaryMessage.setText(Html.fromHtml(message));
            return this;
        }

        /**
         * Shows the input field in place of the secondary message; a later setSecondaryMessage or
         * setSecondaryMessageHtml makes that message visible again, so call this after them.
         */
        public ConfirmDialogBuilder enableInput() {
            this.dialog.inputField.setVisibility(View.VISIBLE);
            this.dialog.secondaryMessage.setVisibility(View.GONE);
            this.dialog.inputEnabled = true;
            return this;
        }

        /**
         * LinkMovementMethod lets links held by the message text respond to taps; otherwise the
         * same as setMessage.
         */
        public ConfirmDialogBuilder setLinkMessage(String message) {
            this.dialog.messageView.setVisibility(View.VISIBLE);
            this.dialog.messageView.setText(message);
            this.dialog.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            return this;
        }

        /**
         * A null listener leaves the button visible but without effect when clicked.
         */
        public ConfirmDialogBuilder setLeftButton(String title, final DialogButtonListener listener) {
            this.dialog.leftButton.setVisibility(View.VISIBLE);
            this.dialog.leftButton.setText(title);
            this.dialog.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onClick(dialog);
                    }
                }
            });
            return this;
        }

        /**
         * Only reveals the close button and stores the listener; the handler attached in initViews
         * calls it and then dismisses.
         */
        public ConfirmDialogBuilder setCloseListener(DialogButtonListener listener) {
            this.dialog.closeButton.setVisibility(View.VISIBLE);
            this.dialog.closeListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setRightButton(String title, final DialogButtonListener listener) {
            this.dialog.rightButton.setVisibility(View.VISIBLE);
            this.dialog.rightButton.setText(title);
            this.dialog.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onClick(dialog);
                    }
                }
            });
            return this;
        }

        /**
         * A view keeps one click listener, so this and setRightButton replace each other and the
         * later call wins. The text is read at click time; without enableInput the field stays
         * hidden and the listener gets whatever text it holds.
         */
        public ConfirmDialogBuilder setRightInputButton(String title, final OnDialogInputListener listener) {
            this.dialog.rightButton.setVisibility(View.VISIBLE);
            this.dialog.rightButton.setText(title);
            this.dialog.inputListener = listener;
            this.dialog.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onConfirm(dialog, dialog.inputField.getText().toString());
                    }
                }
            });
            return this;
        }


        /**
         * Takes an AlertCallback, unlike the left and right buttons, so the listener receives the
         * dialog typed as an AlertView.
         */
        public ConfirmDialogBuilder setNeutralButton(String title, final AlertView.AlertCallback listener) {
            this.dialog.neutralButton.setVisibility(View.VISIBLE);
            this.dialog.neutralButton.setText(title);
            this.dialog.neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        /**
         * Same as setNeutralButton with the title parsed by Html.fromHtml; both set the same
         * button, so the later call wins.
         */
        public ConfirmDialogBuilder setNeutralHtmlButton(String title, final AlertView.AlertCallback listener) {
            this.dialog.neutralButton.setVisibility(View.VISIBLE);
            this.dialog.neutralButton.setText(Html.fromHtml(title));
            this.dialog.neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        public ConfirmDialogBuilder setThirdButton(String title, final AlertView.AlertCallback listener) {
            this.dialog.thirdButton.setVisibility(View.VISIBLE);
            this.dialog.thirdButton.setText(title);
            this.dialog.thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        /**
         * Reveals the whole stacked group, so calling only one stacked setter also shows the other
         * button with whatever text the layout gives it and no listener.
         */
        public ConfirmDialogBuilder setStackedLeftButton(String title, final AlertView.AlertCallback listener) {
            this.dialog.buttonGroup.setVisibility(View.VISIBLE);
            this.dialog.stackedLeftButton.setText(title);
            this.dialog.stackedLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        public ConfirmDialogBuilder setStackedRightButton(String title, final AlertView.AlertCallback listener) {
            this.dialog.buttonGroup.setVisibility(View.VISIBLE);
            this.dialog.stackedRightButton.setText(title);
            this.dialog.stackedRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(dialog);
                    }
                }
            });
            return this;
        }

        /**
         * Reveals the bar; ProgressBar clamps the value to its range, whose maximum comes from the
         * layout.
         */
        public ConfirmDialogBuilder setProgress(int progress) {
            this.dialog.progressBar.setVisibility(View.VISIBLE);
            this.dialog.progressBar.setProgress(progress);
            return this;
        }

        /**
         * Sets the flag that AlertView's mask handler reads; it counts only if this dialog's own
         * show created the overlay.
         */
        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.dialog.cancelable = cancelable;
            return this;
        }

        public ConfirmDialog build() {
            return this.dialog;
        }
    }

    /**
     * Runs after the superclass constructor has inflated the layout, so findViewById can reach its
     * children; every dialog gets the close handler here, whether or not the button is ever shown.
     */
    private void initViews(Context context) {
        this.titleView = (TextView) findViewById(R.id.title_tv);
        this.messageView = (TextView) findViewById(R.id.msg_tv);
        this.secondaryMessage = (TextView) findViewById(R.id.msg_tv2);
        this.inputField = (EditText) findViewById(R.id.et_content);
        this.leftButton = (TextView) findViewById(R.id.btn_left);
        this.rightButton = (TextView) findViewById(R.id.btn_right);
        this.tertiaryMessage = (TextView) findViewById(R.id.msg_tv3);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.neutralButton = (TextView) findViewById(R.id.btn_neutral);
        this.thirdButton = (TextView) findViewById(R.id.btn_third);
        this.buttonGroup = (LinearLayout) findViewById(R.id.ll_stacked_buttons);
        this.stackedLeftButton = (TextView) findViewById(R.id.btn_stacked_left);
        this.stackedRightButton = (TextView) findViewById(R.id.btn_stacked_right);
        this.closeButton = (ImageButton) findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(ConfirmDialog.this);
                }
                // Dismisses after the listener returns, so the listener runs while the dialog is
                // still attached.
                ConfirmDialog.this.dismiss();
            }
        });
    }


}

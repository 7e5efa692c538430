/*
 * Builds a full-screen, non-cancellable consent dialog from the auth_dialog layout, where the user
 * must answer through the refuse or allow button, each forwarded to an optional ActionListener.
 * The intro text gets three clickable spans, one per bracketed document title; tapping one calls
 * showPolicy, which fills and shows a content pane, and the back image hides that pane again.
 * Views and listeners are wired in the constructor, while onCreate only sizes the window.
 */
package com.ralmevex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ralmevex.common.R;
import com.ralmevex.common.view.ClickableColorSpan;

public class AgreementDialog extends Dialog {

    private Context context;
    public TextView refuseButton;
    public TextView allowButton;
    private LinearLayout contentLayout;
    private ImageView backButton;
    private TextView contentText;
    private TextView spanText;
    private View contentView;
    public ActionListener listener;
    /**
     * The span offsets below are found by searching this string, so each bracketed title must stay
     * in it word for word.
     */
    private final String introText = "欢迎使用！请您在使用前仔细阅读《用户协议》《隐私政策》和《儿童隐私保护说明》，点击“同意”即表示您已阅读并同意上述条款。";
    /**
     * The constant order must match the titles array in showPolicy, because that array is indexed
     * by ordinal.
     */
    enum PolicyType {
        USER_PROTOCAL,//用户协议
        POLICE_PRIVATE,//隐私政策
        CHILD_POLICE,//儿童隐私保护说明
    }

    public AgreementDialog(Context context) {
        super(context, R.style.LPKeyboardStyle);
        // Views are built here rather than in onCreate, so the public buttons and setListener work
        // right after construction, before show().
        initView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // A color value of 0 is fully transparent, so only the inflated layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public interface ActionListener{
        void onRefuse();
        void onAllow();
    }

    private void initView(Context context) {
        this.context = context;
        contentView = View.inflate(context, R.layout.auth_dialog, null);
        refuseButton = contentView.findViewById(R.id.refuse);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing; neither handler dismisses the
                // dialog, so that is left to the listener.
                if(listener != null){
                    listener.onRefuse();
                }
            }
        });
        allowButton = contentView.findViewById(R.id.allow);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAllow();
                }
            }
        });
        contentLayout = contentView.findViewById(R.id.linear_content);
        backButton = contentView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the policy pane is hidden; the intro and buttons stay in place.
                contentLayout.setVisibility(View.GONE);
            }
        });
        contentText = contentView.findViewById(R.id.text_content);
        setContentView(contentView);
        // Consume the back key so the dialog cannot be dismissed with it
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed even while the policy pane is open, so only the back
                // image closes that pane.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        spanText = contentView.findViewById(R.id.text_span);
        // Each title occurs in introText, so indexOf never returns -1 here; a missing title would
        // give setSpan a negative start.
        int startUserClause = introText.indexOf("《用户协议》");
        int startPrivacyPolicy = introText.indexOf("《隐私政策》");
        int startChildProtect = introText.indexOf("《儿童隐私保护说明》");
        SpannableString sp = new SpannableString(introText);
        sp.setSpan(new ClickableColorSpan(this.context, Color.parseColor("#1E6EFF"), false) {
            @Override
            public void onClick(View widget) {
                showPolicy(PolicyType.USER_PROTOCAL);
            }
        }, startUserClause, startUserClause + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableColorSpan(this.context, Color.parseColor("#1E6EFF"), false) {
            @Override
            public void onClick(View widget) {
                showPolicy(PolicyType.POLICE_PRIVATE);
            }
        }, startPrivacyPolicy, startPrivacyPolicy + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableColorSpan(this.context, Color.parseColor("#1E6EFF"), false) {
            @Override
            public void onClick(View widget) {
                showPolicy(PolicyType.CHILD_POLICE);
            }
        }, startChildProtect, startChildProtect + 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Spans only receive taps with LinkMovementMethod set; the transparent highlight hides the
        // pressed-state fill.
        spanText.setMovementMethod(LinkMovementMethod.getInstance());
        spanText.setHighlightColor(Color.TRANSPARENT);
        spanText.setText(sp);
        // Together with the key listener, this leaves the two buttons as the only way to respond.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the policy pane over the intro with the chosen document's title; back hides it again.
     */
    private void showPolicy(PolicyType type) {
        String[] titles = {"《用户协议》", "《隐私政策》", "《儿童隐私保护说明》"};
        // For example, CHILD_POLICE has ordinal 2, so the pane shows 《儿童隐私保护说明》.
        contentText.setText(titles[type.ordinal()]);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns this so the call can be chained with construction or show().
     */
    public AgreementDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }
}

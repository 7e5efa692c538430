/*
 * Shows a full-screen survey dialog with a fixed prompt, three radio choices and exit and submit
 * buttons, and reports the result through InvestigateListener. All views and listeners are wired
 * in the constructor, so the dialog is ready before it is shown. The radio listener stores the
 * choice as 1, 2 or 3 in selectedOption, and the submit handler reads it. The dialog never
 * dismisses itself, so the listener decides what happens next.
 */
package com.ralmevex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.ThemeStyles;
import app.res.ViewIds;

public class InvestigateDialog extends Dialog {
    private Context context;
    private View contentView;
    private TextView investigateContent;
    public TextView exitView;
    public TextView submitView;

    /**
     * Starts at 0, which means no choice; the radio listener only ever sets 1, 2 or 3.
     */
    private int selectedOption;

    public InvestigateDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public static InvestigateDialog create(Context context) {
        return new InvestigateDialog(context, ThemeStyles.LPKeyboardStyle);
    }

    private void init(Context context) {
        this.context = context;
        contentView = View.inflate(context, LayoutIds.investigate_dialog, null);
        investigateContent = contentView.findViewById(ViewIds.inves_content);
        investigateContent.setText("亲爱的玩家： \n" +
                "感谢对《末日求生》的肯定和支持，为了明确优质游戏在移动端的价值，诚邀您对付费情况进行下列选择，完成后可以继续游戏。\n"+
                "针对单机游戏（包含3A大作）在手机上的体验，您愿意支付的费用为多少？");
        exitView = contentView.findViewById(ViewIds.inves_exit);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, exit does nothing, and the dialog stays open.
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        submitView = contentView.findViewById(ViewIds.inves_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Submitting with nothing checked shows a toast and skips the listener. This
                    // check sits inside the null test, so with no listener a tap does nothing at
                    // all.
                    if (selectedOption == 0) {
                        Toast.makeText(context, "请选择一个选项进行提交", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.onSubmit(selectedOption);
                }
            }
        });
        RadioGroup rgroup = contentView.findViewById(ViewIds.inves_rg);
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Maps the checked button id to a 1-based number, so the second button gives 2.
                // Any other id, including the -1 passed when the check is cleared, keeps the
                // previous value.
                if (radioGroup.getCheckedRadioButtonId() == ViewIds.rg_first) selectedOption = 1;
                else if (radioGroup.getCheckedRadioButtonId() == ViewIds.rg_second) selectedOption = 2;
                else if (radioGroup.getCheckedRadioButtonId() == ViewIds.rg_third) selectedOption = 3;
            }
        });

        // Starts with no button checked, so the user must pick one.
        rgroup.clearCheck();
        setContentView(contentView);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4)// back key
                {
                    // Returning true consumes back, so back cannot close the dialog; every other
                    // key gets default handling.
                    return true;
                } else {
                    return false;
                }
            }

        });
        setCanceledOnTouchOutside(false);
    }

    public interface InvestigateListener {
        void onSubmit(int option);
        void onExit();
    }
    public InvestigateListener listener;

    public InvestigateDialog setListener(InvestigateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Filling both axes makes the window cover the screen; this runs in onCreate, on the first
        // show.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);
    }


}

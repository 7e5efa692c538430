/*
 * Shows a full-screen dialog that lays out one toggle button per key read from addkey.json, lets
 * the user press any number of them, and reports the choice to an AddKeyListener when apply is
 * pressed. Each button's press state adds or removes an entry in selectedKeys, keyed by the
 * button's key id. Applying with one selection looks that id up in the loaded group and passes the
 * whole key entity. Applying with several passes the selection map itself. Cancel only dismisses.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualLayoutEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;

import app.gamepad.controller.IdRes;
import app.gamepad.controller.LayoutRes;
import app.res.ThemeStyles;
import app.input.overlay.KeyButton;
import app.input.overlay.VirtualControllerConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddKeyDialog extends Dialog {

    private Context context;
    private AddKeyListener listener;
    private View contentView;
    private float density;
    private VirtualGroupEntity group;
    private RelativeLayout container;
    /**
     * Maps a key id to a one-entry map from that key's view type to its first command. The button
     * callbacks in loadKeys fill and empty it, so it mirrors the buttons currently pressed.
     */
    private HashMap<Integer, Map<Integer, Integer>> selectedKeys = new HashMap<Integer, Map<Integer, Integer>>();

    public interface AddKeyListener {
        public void onKeySelected (VirtualViewEntity key);
        /**
         * Called instead of onKeySelected whenever two or more keys are selected. It receives the
         * selectedKeys map itself, not a copy made here.
         */
        public void onKeysSelected (HashMap<Integer, Map<Integer, Integer>> keys);
    }

    public AddKeyDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public static AddKeyDialog create (Context context) {
        return new AddKeyDialog(context, ThemeStyles.LPKeyboardStyle);
    }


    /**
     * Order matters: container and density must be set before loadKeys runs, because it adds
     * buttons to container and scales their positions by density.
     */
    private void init(Context context) {
        this.context = context;
        contentView = View.inflate(context, LayoutRes.add_handle_key_layout, null);

        Button cancelBtn = (Button) contentView.findViewById(IdRes.btn_cancel_add);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddKeyDialog.this.dismiss();
            }
        });

        Button applyBtn = (Button) contentView.findViewById(IdRes.btn_apply_add);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the dialog open and only shows a short toast.
                if (selectedKeys.size() == 0) {
                    Toast.makeText(context.getApplicationContext(), "请选择要添加的按键", Toast.LENGTH_SHORT).show();
                    return ;
                }

                if (selectedKeys.size() == 1) {
                    if (listener != null) {
                        VirtualViewEntity entity = null;
                        // With exactly one entry this loop runs once. The inner scan keeps the
                        // last group key whose id matches, and entity stays null if no group was
                        // loaded or no id matches.
                        for (Iterator<Integer> iter = selectedKeys.keySet().iterator(); iter.hasNext(); ) {
                            int id = (int)iter.next();
                            if (group != null ) {
                                for (int i = 0; i < group.keys.size(); i++) {
                                    if (id == group.keys.get(i).id) {
                                        entity = group.keys.get(i);
                                    }
                                }
                            }
                        }

                        // Returns without dismissing, so the dialog stays open and no listener is
                        // called.
                        if (entity == null) {
                            return ;
                        }
                        listener.onKeySelected(entity);
                    }
                } else if (listener != null) {
                    listener.onKeysSelected(selectedKeys);
                }

                AddKeyDialog.this.dismiss();
            }
        });
        container = (RelativeLayout)contentView.findViewById(IdRes.rel_addKey);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Density converts the config's coordinates to pixels, so a top of 100 at density 2.0
        // becomes a 200 px top margin.
        density = dm.density;
        loadKeys();
        setContentView(contentView);
    }

    public AddKeyDialog setListener(AddKeyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * If the config cannot be loaded, this returns with no buttons added, so nothing can be
     * selected and apply only shows the toast.
     */
    public void loadKeys() {
        new VirtualControllerConfig();
        group = VirtualControllerConfig.loadConfigFile("addkey.json");
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.keys.size(); i++) {
            final VirtualViewEntity entity = group.keys.get(i);
            KeyButton keyBtn = new KeyButton(context, entity.id, AddKeyDialog.this);
            // Every button gets the same view id. Buttons are told apart by the key id passed to
            // the constructor, which comes back as keyId in the click callback.
            keyBtn.setId(IdRes.gamePad_id_add);
            keyBtn.setText(entity.keyData.desc);
            keyBtn.setImageNames(entity.keyData.bgN, entity.keyData.bgH, entity.keyData.src);
            keyBtn.setOnClickStateListener(new KeyButton.OnClickStateListener() {
                @Override
                public void onClickStateChanged(View v, boolean pressed, int keyId) {
                    // Only the first entry of cmd is recorded. Releasing the button removes the
                    // key again.
                    if (pressed) {
                        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                        map.put(entity.keyData.viewType, entity.keyData.cmd.get(0));
                        selectedKeys.put(keyId, map);
                    } else {
                        selectedKeys.remove(keyId);
                    }
                }
            });

            VirtualLayoutEntity layout = entity.keyLayout;
            // A zero left is treated as unset and derived from the right offset within a 460-unit
            // width, so right 60 gives left 400. This overwrites the left value in the loaded
            // entity.
            if (layout.left == 0) {
                layout.left = 460-layout.right;
            }

            addKeyView(keyBtn, (int)(layout.left * density), (int)(layout.top * density),
                    (int)(layout.width * density), (int)(layout.height * density));
        }
    }


    /**
     * Places the view inside the RelativeLayout by its top and left margins; all arguments are
     * already in pixels.
     */
    public void addKeyView(KeyButton view, int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        container.addView(view, params);
    }


    public int getSelectedCount() {
        if (selectedKeys == null) {
            return 0;
        }
        return selectedKeys.size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }
}

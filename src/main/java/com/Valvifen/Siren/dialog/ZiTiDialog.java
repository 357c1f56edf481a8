/*
 * Lets the user pick one of two delivery options and reports the choice as a boolean through
 * OnClickListener when the action button is pressed. viewZiTi sets bZiTi to true, which is also
 * the default, and viewWuLiu sets it to false. Each option tap swaps the check images and may
 * replace the action button's click handler, so the active handler depends on the last tap. When
 * mSameShop is 2, the button starts out dismiss-only. Tapping viewWuLiu installs the reporting
 * handler, and tapping viewZiTi puts the dismiss-only one back.
 */
package com.Valvifen.Siren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.view.OnSingleClickListener;

public class ZiTiDialog extends Dialog {

    private View viewWuLiu;
    private View viewZiTi;
    private ImageView ivWuLiu;
    private ImageView ivZiTi;
    private View presentNext;
    private OnClickListener mOnClickListener;
    /**
     * Starts true, so pressing the button before tapping either option reports true.
     */
    private boolean bZiTi = true;
    /**
     * Decides whether tvZiTiCommit starts visible with the text from the layout.
     */
    private boolean bWuLiu;
    private TextView tvZiTiCommit;
    /**
     * The value 2 switches to not-same-shop handling; any other value reports normally.
     */
    private int mSameShop;

    public ZiTiDialog(Context context, boolean bWuLiu, int sameShop, OnClickListener onClickListener) {
        super(context, R.style.MyDialog);
        mOnClickListener = onClickListener;
        this.bWuLiu = bWuLiu;
        mSameShop = sameShop;
        setContentView(R.layout.dialog_ziti);
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        presentNext = findViewById(R.id.actionBtn);
        viewWuLiu = findViewById(R.id.viewWuLiu);
        viewZiTi = findViewById(R.id.viewZiTi);
        ivWuLiu = (ImageView) findViewById(R.id.ivWuLiu);
        ivZiTi = (ImageView) findViewById(R.id.ivZiTi);
        tvZiTiCommit = (TextView) findViewById(R.id.tvZiTiCommit);
        if (bWuLiu) {
            tvZiTiCommit.setVisibility(View.VISIBLE);
        } else {
            tvZiTiCommit.setVisibility(View.GONE);
        }
        // With mSameShop 2 and bWuLiu false, the note is shown with the not-same-shop text. With
        // bWuLiu true, the layout's own text stays visible.
        if (mSameShop == 2 && bWuLiu == false) {
            tvZiTiCommit.setVisibility(View.VISIBLE);
            tvZiTiCommit.setText("商品不是同一家店铺,请另行下单");
        }
        viewWuLiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs the reporting handler whatever mSameShop is. For example, with
                // mSameShop 2, tapping this option and then the button reports false.
                bZiTi = false;
                ivWuLiu.setImageResource(R.drawable.ziti_check_select);
                ivZiTi.setImageResource(R.drawable.ziti_uncheck_select);
                tvZiTiCommit.setVisibility(View.GONE);
                presentNext.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(bZiTi);
                        }
                        dismiss();
                    }
                });
            }
        });
        viewZiTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivWuLiu.setImageResource(R.drawable.ziti_uncheck_select);
                ivZiTi.setImageResource(R.drawable.ziti_check_select);
                bZiTi = true;
                // For any value other than 2, the button's handler is left as it was. If that is
                // the handler viewWuLiu installed, it reads bZiTi at click time and so reports
                // true.
                if (mSameShop == 2) {
                    tvZiTiCommit.setVisibility(View.VISIBLE);
                    tvZiTiCommit.setText("商品不是同一家店铺,请另行下单");
                    presentNext.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void OnSingleClick(View v) {
                            dismiss();
                        }
                    });
                }
            }
        });
        // Initial handler, replaced by any later option tap that installs its own.
        if (mSameShop == 2) {
            presentNext.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    dismiss();
                }
            });
        } else {
            presentNext.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(bZiTi);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Receives true for the viewZiTi option and false for viewWuLiu.
     */
    public interface OnClickListener {
        void onClick(boolean bZiTi);
    }
}

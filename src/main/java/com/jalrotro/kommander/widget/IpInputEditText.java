/*
 * Horizontal input for a dotted IPv4 address: four numeric fields separated by dot labels, each
 * limited to three characters and a value from 0 to 255. Focus moves between the fields as the
 * user types. It goes forward on a dot, a space or a third digit, and back when delete is pressed
 * in an empty field. After the fourth field it moves on to nextEditText, if one is set. After
 * every change IpChanged hears whether any field is empty, and getIp and setIp convert between the
 * fields and dotted text.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.utils.InputFilterMinMax;
import com.jalrotro.kommander.utils.TLog;

public class IpInputEditText extends LinearLayout {

    /**
     * The fields in address order; the focus logic compares views against these by identity.
     */
    private EditText ip1, ip2, ip3, ip4;

    private IpChanged mIpChanged;

    public void setIpChanged(IpChanged ipChanged) {
        mIpChanged = ipChanged;
    }

    public IpInputEditText(Context context) {
        super(context);
        init(context);
    }

    public IpInputEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IpInputEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IpInputEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.BOTTOM);

        // Width 0 with weight 1 shares the row equally among the four fields, while the dots take
        // only their own width.
        LayoutParams inputParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        ip1 = createEditText(context);
        addView(ip1, inputParams);
        addView(createDot(context), dotParams);
        ip2 = createEditText(context);
        addView(ip2, inputParams);
        addView(createDot(context), dotParams);
        ip3 = createEditText(context);
        addView(ip3, inputParams);
        addView(createDot(context), dotParams);
        ip4 = createEditText(context);
        addView(ip4, inputParams);
    }

    private EditText createEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setPadding(0, getResources().getDimensionPixelSize(R.dimen.input_padding), 0, getResources().getDimensionPixelSize(R.dimen.input_padding));
        editText.setTextSize(18);
        editText.setTextColor(context.getResources().getColor(R.color.font_black));
        editText.setGravity(Gravity.CENTER);
        // Number keyboard with the decimal flag, so a dot key is offered for moving to the next
        // field.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Filters run in order: focus hop, three-character limit, then the 0..255 check on the
        // text the edit would produce.
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dStart, int dEnd) {
                        // A single typed dot or space only moves focus, and only out of a field that
                        // holds text, as in the key listener. It is returned unchanged, and a later
                        // filter then rejects it because text such as "12." cannot stay in the
                        // field, so it never appears.
                        if (spanned.length() > 0 && source.length() == 1 && (source.charAt(0) == ' ' || source.charAt(0) == '.')) {
                            if (editText == ip1) {
                                requestFocus(ip2);
                            } else if (editText == ip2) {
                                requestFocus(ip3);
                            } else if (editText == ip3) {
                                requestFocus(ip4);
                            } else if (editText == ip4) {
                                return null;
                            }
                        }
                        return null;
                    }
                }, new InputFilter.LengthFilter(3),
                new InputFilterMinMax(0, 255)
        });
        // keep the soft keyboard from switching to fullscreen extract mode
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setBackground(null);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                TLog.e("xxxx ip", keyCode, event.getAction());
                // return true that means this key will done
                // Delete acts on key down, before the field loses its last digit; the dot on key up.
                boolean del = keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL;
                if (event.getAction() == (del ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP)) {
                    if (del) {
                        // 长度是否为0
                        if (((TextView) v).getText().length() != 0) return false;
                        if (v == ip1) {
                        } else if (v == ip2) {
                            requestFocus(ip1);
                        } else if (v == ip3) {
                            requestFocus(ip2);
                        } else if (v == ip4) {
                            requestFocus(ip3);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
                        // 长度是否为0
                        if (((TextView) v).getText().length() == 0) return false;
                        if (v == ip1) {
                            requestFocus(ip2);
                        } else if (v == ip2) {
                            requestFocus(ip3);
                        } else if (v == ip3) {
                            requestFocus(ip4);
                        } else if (v == ip4) {
                        }
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextChangeListen(editText));
        return editText;
    }


    private TextView createDot(Context context) {
        TextView dot = new TextView(context);
        // Same bottom padding as the fields, with bottom gravity, so the dot sits level with their
        // text.
        dot.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.input_padding));
        dot.setTextSize(18);
        dot.setGravity(Gravity.BOTTOM);
        dot.setTextColor(context.getResources().getColor(R.color.font_black));
        dot.setText(".");
        return dot;
    }

    /**
     * Optional view that takes focus after ip4 is filled and after setIp; when it is null, focus
     * stays in ip4.
     */
    EditText nextEditText;

    public void setNextEditText(EditText editText) {
        this.nextEditText = editText;
    }

    /**
     * Returns null unless all four fields hold text. The text is joined as typed, so "010" stays
     * "010".
     */
    public String getIp() {
        if (TextUtils.isEmpty(ip1.getText())
                || TextUtils.isEmpty(ip2.getText())
                || TextUtils.isEmpty(ip3.getText())
                || TextUtils.isEmpty(ip4.getText())) {
            return null;
        }
        return ip1.getText() + "." + ip2.getText() + "." + ip3.getText() + "." + ip4.getText();
    }

    public void setIp(String ip) {
        // split takes a regex, so the dot is escaped; ip must not be null.
        String[] split = ip.split("\\.");
        // Anything other than exactly four parts leaves the fields unchanged, though focus is
        // still moved below.
        if (split.length == 4) {
            ip1.setText(split[0]);
            ip2.setText(split[1]);
            ip3.setText(split[2]);
            ip4.setText(split[3]);
        }
        // Posted so it runs after the setText calls above, whose watchers may already have moved
        // focus (for example, "192" in ip1 sends focus to ip2).
        ip4.post(() -> {
            if (nextEditText != null) {
                requestFocus(nextEditText);
            } else {
                requestFocus(ip4);
            }
        });
    }

    private void requestFocus(EditText editText) {
        // The cursor goes to the end so further typing appends.
        editText.requestFocus();
        int position = editText.getText().length();
        editText.setSelection(position);
    }

    /**
     * One watcher per field; ipEdit says which field it serves.
     */
    public class TextChangeListen implements TextWatcher {

        public EditText ipEdit;

        public TextChangeListen(EditText editText) {
            ipEdit = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 在文本的内容变化前执行
            TLog.e("changed-before", s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 在文本的内容变化时执行
            TLog.e("changed", s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 在文本的内容变化后执行
            if (s.length() == 3) {
                if (Integer.parseInt(s.toString()) <= 255) {
                    if (ipEdit == ip1) {
                        requestFocus(ip2);
                    } else if (ipEdit == ip2) {
                        requestFocus(ip3);
                    } else if (ipEdit == ip3) {
                        requestFocus(ip4);
                    } else if (ipEdit == ip4) {
                        if (nextEditText != null) {
                            requestFocus(nextEditText);
                        }
                    }
                }
            }
            // Reports after every edit, including those made by setIp; true means at least one
            // field is empty.
            if (mIpChanged != null) {
                mIpChanged.onInvalid(ip1.getText().length() == 0
                        || ip2.getText().length() == 0
                        || ip3.getText().length() == 0
                        || ip4.getText().length() == 0);
            }
        }
    }

    /**
     * Callback for IpInputEditText; invalid is true while any of the four fields is empty.
     */
    public interface IpChanged {
        void onInvalid(boolean invalid);
    }
}

/*
 * Draws the typed text as one centred line in an overlay, with a shadow in a contrasting colour.
 * The slider sets its size, and the line shrinks to fit the width. Typing and colour taps both
 * re-render the preview.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dordaren.reusable.R;
import com.dordaren.reusable.utils.AppUtils;

/**
 * Writes the typed text across the middle of the photo or video in the chosen colour; the slider
 * sets its size.
 */
public class TextActivity extends ToolActivity {
    private EditText textInput;
    private int textColor = Color.WHITE;

    @Override
    protected String getToolTitle() {
        return "Text";
    }

    @Override
    protected void setUpTool() {
        textInput = (EditText) findViewById(R.id.toolTextInput);
        textInput.setVisibility(View.VISIBLE);
        // Every edit re-renders the preview, because text changes pass through neither an option
        // nor the slider.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
        addColor("White", Color.WHITE);
        addColor("Black", Color.BLACK);
        addColor("Red", Color.RED);
        addColor("Yellow", Color.YELLOW);
        showSlider(50);
    }

    private void addColor(String label, final int color) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textColor = color;
            }
        });
    }

    @Override
    protected boolean hasEdit() {
        // Text made only of spaces counts as no edit.
        return textInput.getText().toString().trim().length() > 0;
    }

    @Override
    protected Bitmap createOverlay(int width, int height) {
        if (!hasEdit()) {
            return null;
        }
        String text = textInput.getText().toString();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTypeface(AppUtils.getPrimaryFont(this));
        paint.setTextAlign(Paint.Align.CENTER);
        // Slider 50 gives 12% of the width, which is 120 on a 1000-pixel picture; 8 is the floor.
        paint.setTextSize(Math.max(8f, width * (0.04f + 0.16f * toolSlider.getProgress() / 100f)));
        // The text is shrunk to fit the picture's width.
        float textWidth = paint.measureText(text);
        // A line wider than 90% of the picture has its size scaled down by the overshoot: a
        // 1400-wide line on 1000 pixels goes from 120 to about 77.
        if (textWidth > width * 0.9f) {
            paint.setTextSize(paint.getTextSize() * width * 0.9f / textWidth);
        }
        // The shadow's blur is a tenth of the text size. Black text gets a white shadow, and any
        // other colour a black one.
        paint.setShadowLayer(paint.getTextSize() / 10f, 0, 0, textColor == Color.BLACK ? Color.WHITE : Color.BLACK);
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs. With ascent -90 and descent 24 the baseline sits 33 below the
        // middle.
        new Canvas(overlay).drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return overlay;
    }
}

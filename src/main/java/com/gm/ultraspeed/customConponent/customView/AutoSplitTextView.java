package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that rewraps its own text to the view width, inserting hard '\n' breaks between
 * characters.
 */
public class AutoSplitTextView extends TextView
{

    private boolean autoSplitEnabled = true;

    public AutoSplitTextView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    }

    public AutoSplitTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public AutoSplitTextView(Context context)
    {
        super(context);
    }

    /**
     * Keeps existing line breaks after dropping '\r'. A line that fits the content width (view
     * width minus horizontal padding) is kept whole. A wider line is rebuilt one character at a
     * time, breaking before the character that would overflow.
     */
    private String splitTextByWidth(TextView textView)
    {
        String text = textView.getText().toString();
        Paint textPaint = textView.getPaint();
        int textViewWidth = textView.getWidth();
        textViewWidth -= textView.getPaddingLeft() + textView.getPaddingRight();

        StringBuilder builderTextLines = new StringBuilder();
        String[] textLines = text.replaceAll("\r", "").split("\n");

        float myTextPaintWidth;
        for (String textLine : textLines)
        {
            myTextPaintWidth = textPaint.measureText(textLine);
            // check if the textLine fits in given bounds
            if (myTextPaintWidth <= textViewWidth)
            {
                builderTextLines.append(textLine);
            }
            else
            {
                // this will let us calc width every iteration
                myTextPaintWidth = 0;
                for (int index = 0; index != textLine.length(); index++)
                {
                    char character = textLine.charAt(index);
                    // a line's first character stays on it even when it is wider than the line
                    boolean lineStart = myTextPaintWidth < 0.1f;
                    myTextPaintWidth += textPaint.measureText(String.valueOf(character));

                    // check if fits in current line
                    if (myTextPaintWidth <= textViewWidth || lineStart)
                    {
                        builderTextLines.append(character);
                    }
                    else
                    {
                        builderTextLines.append('\n');
                        // Step back so the overflowing character is retried as the first character
                        // of the new line instead of being dropped.
                        index--;
                        myTextPaintWidth = 0;
                    }
                }
            }
            // Every source line gets a trailing '\n', and the last one is removed below unless the
            // text ended with '\n'. Example: "ab\ncd" becomes "ab\ncd\n" and is trimmed to
            // "ab\ncd". An empty text gives "\n", which trims to "".
            builderTextLines.append('\n');
        }
        /**
         * delete the last '\n' in the text
         */
        if (!text.endsWith("\n"))
            builderTextLines.deleteCharAt(builderTextLines.length() - 1);

        return builderTextLines.toString();
    }


    /**
     * Wraps like splitTextByWidth, but against the given width. Each continuation line is indented
     * with spaces at least as wide as spaceStr. The indent is only built when spaceStr is narrower
     * than the width.
     */
    public String buildSpacedText(float textViewWidth, String spaceStr)
    {
        String text = this.getText().toString();
        Paint textPaint = this.getPaint();

        float spaceWidth = 0.0f;
        String spaceSequence = "";
        /**
         * if spaceStr is not empty, fill the space width set by textPaint.measureText(spaceStr) with the character of " " 
         */
        if (!TextUtils.isEmpty(spaceStr))
        {
            float spaceStrWidth = textPaint.measureText(spaceStr);
            if (spaceStrWidth < textViewWidth)
            {
                // Spaces are added until their width reaches spaceStr's width, so the indent may
                // be slightly wider but never narrower.
                while (spaceWidth < spaceStrWidth)
                {
                    spaceSequence += " ";
                    spaceWidth = textPaint.measureText(spaceSequence);
                }
            }

        }

        StringBuilder builderTextLines = new StringBuilder();
        String[] textLines = text.replaceAll("\r", "").split("\n");

        float myTextPaintWidth;
        for (String textLine : textLines)
        {
            myTextPaintWidth = textPaint.measureText(textLine);
            // check if the textLine fits in given bounds
            if (myTextPaintWidth <= textViewWidth)
            {
                builderTextLines.append(textLine);
            }
            else
            {
                // this will let us calc width every iteration
                myTextPaintWidth = 0;
                for (int indexOfTextLine = 0; indexOfTextLine != textLine.length(); indexOfTextLine++)
                {
                    char character = textLine.charAt(indexOfTextLine);
                    // a line's first character stays on it, after the indent, even when they
                    // are wider than the line
                    boolean lineStart = myTextPaintWidth < 0.1f;

                    /**
                     * at the start of each wrapped continuation line, indent it with spaceSequence
                     */
                    if (myTextPaintWidth < 0.1f && indexOfTextLine != 0)
                    {
                        builderTextLines.append(spaceSequence);
                        myTextPaintWidth += spaceWidth;
                    }

                    myTextPaintWidth += textPaint.measureText(String.valueOf(character));

                    // check if fits in current line
                    if (myTextPaintWidth <= textViewWidth || lineStart)
                    {
                        builderTextLines.append(character);
                    }
                    else
                    {
                        builderTextLines.append('\n');
                        myTextPaintWidth = 0;
                        indexOfTextLine--; // to avoid character absent from the textLine
                    }

                }
            }

            builderTextLines.append('\n');
        }

        /**
         * delete the last '\n' in the text
         */
        if (!text.endsWith("\n"))
            builderTextLines.deleteCharAt(builderTextLines.length() - 1);

        return builderTextLines.toString();

    }

    /**
     * auto adjust text line according to text view width
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec)
    {

        // Only rewrap when both dimensions are exact and the view already has a nonzero size,
        // because splitTextByWidth uses getWidth() from an earlier layout.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                && this.getWidth() > 0 && this.getHeight() > 0 && autoSplitEnabled)
        {
            String text = splitTextByWidth(this);
            // An empty result is not written back.
            if (!TextUtils.isEmpty(text))
                this.setText(text);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAutoSplitEnabled(boolean autoSplitEnabled)
    {
        this.autoSplitEnabled = autoSplitEnabled;
    }

    /**
     * A zero width leaves the text untouched. The text is set first because buildSpacedText reads
     * it back through getText().
     */
    public void setSpaceText(float textViewWidth, CharSequence text, String spaceStr)
    {
        if (textViewWidth == 0)
        {
            return;
        }

        this.setText(text);
        text = buildSpacedText(textViewWidth, spaceStr);

        this.setText(text);
    }

}

/*
 * Binds log entries to list rows. Each row shows the log type, the finder and date, the body
 * converted from markdown to styled text, an avatar and a field note marker, and a tappable list
 * of attached images. Tapping the image list opens a dialog backed by ImageListAdapter, and
 * choosing an item there starts ImageViewerActivity with that image's URL. EllipsizingSpan cuts
 * each image line at the row's right edge with an ellipsis.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.QuoteSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.ImageViewerActivity;
import com.evrevia.geocache.CacheImage;
import com.evrevia.geocache.LogEntry;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.AvatarImageView;
import com.evrevia.util.AssetImageGetter;
import com.evrevia.util.HtmlReplacements;
import com.evrevia.util.HtmlTagHandler;
import com.evrevia.util.MarkdownRenderer;
import com.evrevia.util.Position;
import com.mikepenz.iconics.Iconics;

import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LogListAdapter extends ObjectListAdapter<LogEntry> {

	public boolean isShowAvatars() {
		return showAvatars;
	}

	public void setShowAvatars(boolean showAvatars) {
		this.showAvatars = showAvatars;
	}

	/**
	 * This is read on every bind, so a change shows only on rows bound after it, for example after
	 * notifyDataSetChanged.
	 */
	private boolean showAvatars = true;

	public LogListAdapter(Context context) {
		super(context);
	}

	@Override
	public Object createViewHolder(View view) {
		LogViewHolder vh = new LogViewHolder();
		vh.typeIcon = (ImageView) view.findViewById(R.id.icon_cachetype);
        vh.avatar = (AvatarImageView) view.findViewById(R.id.icon_avatar);
		vh.fieldNoteIndicator = (ImageView) view.findViewById(R.id.icon_fn_indicator);
		vh.titleText = (TextView) view.findViewById(R.id.txt_logtitle);
		vh.detailText = (TextView) view.findViewById(R.id.txt_logdetail);
		vh.typeText = (TextView) view.findViewById(R.id.txt_logtype);
		vh.imagesText = (TextView) view.findViewById(R.id.txt_images);
		return vh;
	}

	@Override
	public View bindView(View view, final LogEntry log) {
        final LogViewHolder holder = (LogViewHolder) view.getTag();
		holder.typeIcon.setImageDrawable(log.type.getIcon());
		holder.typeText.setText(log.type.name);
		// The title is the finder followed by a space when a finder is present, then the date.
		holder.titleText.setText((log.finder != null ? (log.finder + " ")
				: "") + log.date);
		String html = "";
		// Updated coordinates are prepended as a text line, so they pass through the same markdown
		// and HTML conversion as the body.
		if (log.updatedCoords != null) {
			Position pos = new Position(log.updatedCoords);
			html += pos.toString() + "\r\n";
		}
		// The converted text is cached on the LogEntry and built only once. Later changes to the
		// coordinates, the body or the text size are not picked up unless spannedText is reset to
		// null.
		if (log.spannedText == null) {
			// The body goes from markdown to HTML, through HtmlReplacements, then into spans.
			// Inline images are sized to the text size plus the font descent so they fit the line
			// height.
			log.spannedText = Html.fromHtml(HtmlReplacements.toHtml(MarkdownRenderer.markdownToHtml(html+log.getBody())), new AssetImageGetter(holder.detailText.getTextSize()+holder.detailText.getPaint().descent()), HtmlTagHandler.getInstance());
			// Each quote span is replaced by bold and centered spans over the same range with the
			// same flags, so quoted text shows emphasized and centered instead of with a quote
			// bar.
			for(QuoteSpan span : log.spannedText.getSpans(0, log.spannedText.length(), QuoteSpan.class)){
				SpannableStringBuilder h = (SpannableStringBuilder) log.spannedText;
				h.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), log.spannedText.getSpanStart(span), log.spannedText.getSpanEnd(span), log.spannedText.getSpanFlags(span));
				h.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), log.spannedText.getSpanStart(span), log.spannedText.getSpanEnd(span), log.spannedText.getSpanFlags(span));
				h.removeSpan(span);
			}
		}
		holder.detailText.setText(log.spannedText);

        // Without a finder id the avatar is INVISIBLE when avatars are on, which keeps its space
        // so the text lines up with other rows, and GONE when they are off.
        if (log.finderId == LogEntry.NO_ID) {
			holder.fieldNoteIndicator.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(isShowAvatars() ? View.INVISIBLE : View.GONE);
		}
		else {
			// Log ids in the top range ending at Long.MAX_VALUE show the field note marker.
			if (log.logId >= 9223372036844775807L) {
				holder.fieldNoteIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.fieldNoteIndicator.setVisibility(View.INVISIBLE);
			}

			holder.avatar.setVisibility(isShowAvatars() ? View.VISIBLE : View.GONE);
			// The avatar is loaded only when it is shown, so no avatar request is made with
			// avatars turned off.
			if(isShowAvatars())
				holder.avatar.loadAvatar(log.finderId);
		}
		
		// A null or empty image list hides the row, which also clears any state left on a recycled
		// view.
		if (log.images != null && log.images.size() != 0) {
			holder.imagesText.setVisibility(View.VISIBLE);
			StringBuilder images = new StringBuilder();
			// num counts only unnamed images. For example, [unnamed, "Cache", unnamed] gives "#1
			// <date>", "Cache", "#2 <date>".
			int num = 1;
            for (final CacheImage img : log.images) {
				String name = img.name;
				if (StringUtils.isEmpty(name)) {
					name = "#" + Integer.toString(num++) + " " + log.date;
				} else {
					// Line breaks are collapsed to spaces so each image takes exactly one line,
					// which the per-line span below relies on.
					name = name.replaceAll("\r?\n"," ");
				}
                // Each entry starts with a newline, and substring(1) drops the first one. Iconics
                // later replaces the {gcd-picture} token with its glyph.
                images.append("\n{gcd-picture}  ").append(name);
			}
			SpannableStringBuilder span = new SpannableStringBuilder(images.substring(1));
			// MULTILINE makes ^ and $ match at each line. Each span covers one line minus its
			// first character.
			Matcher matcher = Pattern.compile("^.+?$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(span);
			while (matcher.find()) {
				span.setSpan(new EllipsizingSpan(), matcher.start() + 1, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The Iconics builder turns the icon tokens in the span text into icon glyphs.
			Spanned working = new Iconics.IconicsBuilder().ctx(context)
					.on(span).build();
			holder.imagesText.setText(working);
			holder.imagesText.setBackgroundDrawable(context.getResources()
							.getDrawable(ThemeUtils.getThemedDrawable(R.drawable.log_images_background_light)));
			holder.imagesText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImagesDialog(log.images, log.date);
				}
			});
		} else {
			holder.imagesText.setVisibility(View.GONE);
		}

		return view;
	}

	private void showImagesDialog(Vector<CacheImage> img, String title) {
		// A new adapter is built on each tap from the entry's current image list.
		final ImageListAdapter adapter = new ImageListAdapter(context);
		adapter.addAll(img);
		// Comparing only the first character of the source name makes images of the same source
		// adjacent, so ImageListAdapter shows one header per source. Collections.sort is stable,
		// so ties keep their original order.
		adapter.sort(new Comparator<CacheImage>() {
			@Override
			public int compare(CacheImage lhs, CacheImage rhs) {
				return compareFirstChars(lhs, rhs);
			}

			private int compareFirstChars(CacheImage d1, CacheImage d2) {
				char fC = d1.source.toString().charAt(0);
				char sC = d2.source.toString().charAt(0);
				return fC < sC ? -1 : fC == sC ? 0 : 1;
			}
		});
		new MaterialDialog.Builder(context)
				.adapter(adapter, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView,
							int which, CharSequence text) {
						// The chosen image's URL is passed as the path extra, with an empty
						// description.
						Intent i = new Intent(context,
								ImageViewerActivity.class).putExtra(
								"com.evrevia.extra.image_description", "").putExtra("com.evrevia.extra.image_path",
                                adapter.getItem(which).url);
						context.startActivity(i);
					}
				}).title(title).show();
	}

    @Override
    public int getLayoutId() {
        return R.layout.listitem_log;
    }

    class LogViewHolder {
        ImageView typeIcon;
        AvatarImageView avatar;
        ImageView fieldNoteIndicator;
        TextView titleText;
        TextView detailText;
        TextView typeText;
        TextView imagesText;
    }

	/**
	 * Stands in for a line of text: it reports the width of the last clip rectangle seen in
	 * drawBackground and draws the text truncated with an ellipsis if it would pass the right
	 * edge. Until drawBackground has run, left and right are 0, so getSize returns 0.
	 */
	public static class EllipsizingSpan extends ReplacementSpan implements LineBackgroundSpan {

		/** Indicate the left and right clip at the edges of the canvas */
		int left = 0, right = 0;

		@Override
		public void drawBackground(Canvas canvas, Paint paint, int leftBis,
				int rightBis, int top, int baseline, int bottom,
				CharSequence text, int start, int end, int lineNumber) {

			Rect clip = new Rect();
			// The canvas clip bounds give the drawable width of the line. getSize and draw use
			// them on later passes.
			canvas.getClipBounds(clip);
			left = clip.left;
			right = clip.right;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// The span claims the whole clip width whatever its text, so each image line takes a
			// full row.
			return right-left;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {

			float spanwidth = right - x;
			int w = (int) Math.ceil(paint.measureText(text, start, end));
			// Text that ends before the right clip edge is drawn unchanged.
			if (x + w < right) {
				canvas.drawText(text, start, end, x, y, paint);
			} else {
				float ellipsiswidth = paint.measureText("\u2026");
				// breakText counts the characters that fit in the remaining width minus the
				// ellipsis. For example, with right 300, x 20 and an ellipsis 10 px wide, the text
				// gets 270 px.
				int ok = paint.breakText(text, start, end, true, spanwidth - ellipsiswidth, null);
				canvas.drawText(text, start, start+ok, x, y, paint);
				// The ellipsis is drawn right after the measured width of the characters that were
				// kept.
				canvas.drawText("\u2026", x + paint.measureText(text, start, start+ok), y, paint);
			}
		}
	}
}

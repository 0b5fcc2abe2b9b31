/*
 * Shows the rows of a chat message cursor in a RecyclerView. getItemViewType reads the TYPE,
 * SENDER and MSGMETA columns and packs them into one view type: 3 for action rows, otherwise the
 * message type plus 100 or 200. onCreateViewHolder splits that number back into a row layout
 * (incoming or outgoing bubble) and the content layout it places inside chatContainer.
 * onBindViewHolder reads the current row and its two cursor neighbours as ChatMessage objects. It
 * uses them to group consecutive messages from the same sender by hiding avatar, time and message
 * views and tightening the margin, then hands the message to the holder's own bind method. Every
 * read moves the one shared cursor, and selectedPosition records which row was tapped to show its
 * time. Input-field holders attach text watchers only while on screen, and swapCursor replaces the
 * data and redraws every row.
 */
package com.zoho.livechat.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.ui.viewholders.ActionCardCarouselHolder;
import com.zoho.livechat.android.ui.viewholders.ActionMessageViewHolder;
import com.zoho.livechat.android.ui.viewholders.OptionViewHolder;
import com.zoho.livechat.android.ui.viewholders.OptionsViewHolder;
import com.zoho.livechat.android.ui.viewholders.MessageViewHolder;
import com.zoho.livechat.android.ui.viewholders.RatingViewHolder;
import com.zoho.livechat.android.ui.viewholders.FormMessageHolder;
import com.zoho.livechat.android.ui.viewholders.UserViewHolder;
import com.zoho.livechat.android.ui.viewholders.TextMessageHolder;
import com.zoho.livechat.android.ui.viewholders.TypingIndicatorHolder;
import com.zoho.livechat.android.ui.viewholders.ArticleCardHolder;
import com.zoho.livechat.android.ui.viewholders.FormFieldViewHolder;
import com.zoho.livechat.android.ui.viewholders.DropdownFieldViewHolder;
import com.zoho.livechat.android.ui.viewholders.SelectionViewHolder;
import com.zoho.livechat.android.ui.viewholders.PhoneInputViewHolder;
import com.zoho.livechat.android.ui.viewholders.FeedbackViewHolder;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.Hashtable;

public class ChatCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared by all reads: getItemViewType and onBindViewHolder both move it, so its position is
	 * never assumed between calls. A null cursor gives zero items.
	 */
	private Cursor cursor;
	/**
	 * Caches in memory and on disk, honours EXIF orientation and decodes as RGB_565; only
	 * FileMessageHolder receives it.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * -1 means no row is selected; the selected row always shows its time, overriding the grouping
	 * rules.
	 */
	private int selectedPosition = -1;
	/**
	 * When true the neighbour at position+1 is treated as prevMsg and position-1 as prevPrevMsg;
	 * when false the roles swap.
	 */
	private boolean reversed;
	/**
	 * Only stored and returned through the getter and setter; nothing in this class reads it.
	 */
	private Hashtable<String, String> metadata = null;
	/**
	 * If null, tapping a row does not change the selection.
	 */
	private com.zoho.livechat.android.ui.listeners.ChatEventListener chatListener;
	private ChatBlock chatInfo;
	/**
	 * Holders receive this reference when they are created, so holders built before
	 * setActionListener is called keep the earlier value.
	 */
	private ChatScreenCallback actionListener;
	
	public ChatCursorAdapter(Cursor cursor, ChatBlock chatInfo, boolean reversed, com.zoho.livechat.android.ui.listeners.ChatEventListener chatListener) {
		this.cursor = cursor;
		this.chatInfo = chatInfo;
		this.chatListener = chatListener;
		this.reversed = reversed;
		// Built once here and shared by every file holder the adapter creates.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Tapping the selected row again clears the selection; tapping another row moves it. Example:
	 * selected 4, tap 7 gives selectedPosition 7 and rebinds rows 7 and 4; tapping 7 again sets -1
	 * and rebinds 7. A position of -1 only sets the field to -1 and notifies no row.
	 */
	private void toggleSelection(int position) {
    	int oldPos = selectedPosition;
    	selectedPosition = position;
    	if (oldPos == position) {
    		selectedPosition = -1;
    	}
    	// The old row is rebound too so that it re-runs the time-visibility rules and hides its
    	// time.
    	if (position != -1) {
    		notifyItemChanged(position);
    		if (oldPos != -1) {
    			notifyItemChanged(oldPos);
    		}
    	}
    }
	
	public Hashtable<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Hashtable<String, String> metadata) {
		this.metadata = metadata;
	}
	
	public void setActionListener(ChatScreenCallback actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}
	
	// View type 3 is the action row; otherwise the message type plus 100 or 200 for the row side
	@Override
	public int getItemViewType(int position) {
		// Moves the shared cursor. onBindViewHolder calls this again after moving to the same
		// position, so the cursor still ends on the bound row.
		cursor.moveToPosition(position);
		int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
		// TYPE 5 becomes 3 whatever the sender. A raw message type of 3 always becomes 103 or 203,
		// so the two never clash.
		if (type == 5) {
			type = 3;
	    }
		else {
			String sender = cursor.getString(cursor.getColumnIndex("SENDER"));
			String md = cursor.getString(cursor.getColumnIndex("MSGMETA"));
			Hashtable<String, String> map = null;
			// Bad or unparsable metadata is logged and treated as absent, which leaves map null; a
			// "$" sender then goes to the 200 range.
			try {
				if(!TextUtils.isEmpty(md)) {
					map = (Hashtable<String, String>) JsonConverter.parse(md);
				}
			} catch (Exception e) {
				ChatUtils.logException(e);
			}
			// a "$" sender goes to the 200 range unless its meta names an operation user
			if (type == 1 || (sender != null && sender.startsWith("$") && (map == null || !map.containsKey("operation_user")))){
				// Example: TYPE 1 always gives 201; TYPE 8 from a "$" sender without
				// operation_user gives 208, and with it 108. Message types must stay below 100 or
				// the split in onCreateViewHolder misreads them.
				type+=200;
			}
			else {
				type+=100;
			}
		}
		return type;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		// prevMsg is the neighbour on one side and prevPrevMsg the one on the other, chosen by
		// reversed. Either stays null at the end of the cursor where no neighbour exists.
		ChatMessage prevMsg = null, prevPrevMsg = null;
		if (reversed) {
			if (position!=getItemCount()-1) {
				cursor.moveToPosition(position+1);
				prevMsg = new ChatMessage(cursor);
			}
			if (position!=0) {
				cursor.moveToPosition(position-1);
				prevPrevMsg = new ChatMessage(cursor);
			}
		}else {
			if (position!=0) {
				cursor.moveToPosition(position-1);
				prevMsg = new ChatMessage(cursor);
			}
			if (position!=getItemCount()-1) {
				cursor.moveToPosition(position+1);
				prevPrevMsg = new ChatMessage(cursor);
			}
		}
		// The cursor must return to this row after reading neighbours, because ChatMessage reads
		// the current row and every bind below passes cursor.isFirst() for it.
		cursor.moveToPosition(position);
		final ChatMessage message = new ChatMessage(cursor);
		// Action rows (view type 3) skip all grouping, visibility and listener setup.
		if (viewHolder instanceof ActionMessageViewHolder) {
			((ActionMessageViewHolder) viewHolder).bindAction(message);
		} else {
			// Every non-action view type is created as a BaseMessageHolder in onCreateViewHolder,
			// so this cast holds.
			final com.zoho.livechat.android.ui.viewholders.BaseMessageHolder holder = (com.zoho.livechat.android.ui.viewholders.BaseMessageHolder) viewHolder;
			// Reset first because holders are recycled; the avatar is shown only when avatars are
			// enabled and the holder supports one.
			holder.setImageVisibility(View.GONE);
			if (ChatUtils.isAvatarEnabled() && holder.showsAvatar()) {
				// INVISIBLE keeps the avatar's space for a follow-up from the same sender. It
				// applies when prevMsg's normalized sender equals this raw sender, prevMsg's
				// sender does not start with "$" and prevMsg is not type 5. An attachment in
				// prevMsg's meta keeps the avatar visible.
				if (prevMsg != null && com.zoho.livechat.android.utils.ChatUtils.normalizeSender(prevMsg.getSender()).equals(message.getSender()) && !prevMsg.getSender().startsWith("$") && prevMsg.getType() != 5) {
					if (prevMsg.getMeta() != null) {
						if (prevMsg.getMeta().getAttachment() == null) {
							holder.setImageVisibility(View.INVISIBLE);
						} else {
							holder.setImageVisibility(View.VISIBLE);
						}
					} else {
						holder.setImageVisibility(View.INVISIBLE);
					}
				} else {
					holder.setImageVisibility(View.VISIBLE);
				}
			}
			// Status stays hidden unless the last-row branch below shows it.
			holder.setStatusVisibility(View.GONE);
			// The first matching branch wins: typing rows hide time; the selected row shows it; a
			// same-sender prevPrevMsg hides it; a 200-range row with no prevPrevMsg shows status
			// instead; otherwise time shows.
			if(viewHolder instanceof TypingIndicatorHolder) {
				holder.setTimeVisibility(View.GONE);
			}
			else if(selectedPosition == position) {
				holder.setTimeVisibility(View.VISIBLE);
			}
			else if (prevPrevMsg != null && com.zoho.livechat.android.utils.ChatUtils.normalizeSender(prevPrevMsg.getSender()).equals(message.getSender()) && prevPrevMsg.getType() != 5) {
				holder.setTimeVisibility(View.GONE);
			}
			else if (prevPrevMsg == null && getItemViewType(position)/100 == 2){
				holder.setStatusVisibility(View.VISIBLE);
				holder.setTimeVisibility(View.GONE);
			}
			else {
				holder.setTimeVisibility(View.VISIBLE);
			}
			// The same same-sender test as the avatar, without the "$" check. The view is hidden
			// unless prevMsg carries an attachment; meta without an attachment hides it.
			if (prevMsg != null && com.zoho.livechat.android.utils.ChatUtils.normalizeSender(prevMsg.getSender()).equals(message.getSender()) && prevMsg.getType() != 5) {
				if (prevMsg.getMeta() != null) {
					if (prevMsg.getMeta().getAttachment() == null) {
						holder.setMessageVisibility(View.GONE);
					} else {
						holder.setMessageVisibility(View.VISIBLE);
					}
				}
				else {
					holder.setMessageVisibility(View.GONE);
				}
			} else {
				holder.setMessageVisibility(View.VISIBLE);
			}

			// A message with its own attachment always shows its message view, overriding the
			// grouping result above.
			if(message.getMeta() != null && message.getMeta().getAttachment() != null){
				holder.setMessageVisibility(View.VISIBLE);
			}

			// Listeners are set again on every bind. The click looks up the holder's current
			// adapter position, while the error-icon handler below uses the position and message
			// captured at this bind.
			holder.getContainer().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(chatListener!=null) {
						toggleSelection(viewHolder.getAdapterPosition());
					}
				}
			});
			
			// Only holders whose layout has an error icon get this listener.
			if(holder.getErrorIcon()!=null) {
				holder.getErrorIcon().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						chatListener.onErrorIconClick(message, position);
					}
				});
			}
			// Example: 16dp by default; 4dp when prevPrevMsg has the same sender and is not type
			// 5; always 4dp for types 32 and 33, whatever the neighbour.
			int bottomMargin = UiUtils.dpToPx(16);
			if (prevPrevMsg != null && com.zoho.livechat.android.utils.ChatUtils.normalizeSender(prevPrevMsg.getSender()).equals(message.getSender())
					&& prevPrevMsg.getType() != 5) {
				bottomMargin = UiUtils.dpToPx(4);
			}
			if (message.getType() == 32 || message.getType() == 33) {
				bottomMargin = UiUtils.dpToPx(4);
			}
			holder.setBottomMargin(bottomMargin);
			// Returning true consumes the long press, so the container's click handler does not
			// also run.
			holder.getContainer().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					chatListener.onMessageRetry(message);
					return true;
				}
			});

			// The raw message type picks the cast, so each branch must match the case that created
			// this holder in onCreateViewHolder or the cast fails. Types 1 and 2 use the text
			// holder from the default case. Type 34 uses bindView with an extra true argument.
			// Every bind receives chatInfo, the message and cursor.isFirst() for this row.
			if (message.getType() == 1 || message.getType() == 2) {
				((TextMessageHolder) viewHolder).setLinkEnabled(SpannableUtils.containsLink(message.getText()) && !message.getSender().startsWith("$"));
				((TextMessageHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			}  else if (message.getType() == 3 || message.getType() == 38) {
				((com.zoho.livechat.android.ui.viewholders.FileMessageHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 4) {
				((com.zoho.livechat.android.ui.viewholders.FileAttachmentViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 7) {
				((com.zoho.livechat.android.ui.viewholders.AudioMessageViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 24) {
				((com.zoho.livechat.android.ui.viewholders.LocationViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 23) {
				((TypingIndicatorHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 25) {
				((com.zoho.livechat.android.ui.viewholders.StatusViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 26) {
				((com.zoho.livechat.android.ui.viewholders.ButtonViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 31) {
				((com.zoho.livechat.android.ui.viewholders.ChatRequestViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 9 || message.getType() == 13) { 
				((OptionsViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 11) {
				((SelectionViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 12) {
				((FeedbackViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 14 || message.getType() == 16) {
				((FormFieldViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 15) {
				((RatingViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 19) {
				((MessageViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 17 || message.getType() == 18) {
				((FormMessageHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 20 || message.getType() == 21) {
				((com.zoho.livechat.android.ui.viewholders.SliderViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 8 || message.getType() == 39) {
				((com.zoho.livechat.android.ui.viewholders.RichMessageViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 10) {
				((com.zoho.livechat.android.ui.viewholders.ActionCardHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 22) {
				((ArticleCardHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 27) {
				((com.zoho.livechat.android.ui.viewholders.NameFieldHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 28) {
				((com.zoho.livechat.android.ui.viewholders.EmailFieldHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 30) {
				((com.zoho.livechat.android.ui.viewholders.EmailInputViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 36) {
				((com.zoho.livechat.android.ui.viewholders.PasswordFieldHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 32) {
				((com.zoho.livechat.android.ui.viewholders.BotCardViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 33) {
				((ActionCardCarouselHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 34) {
				((DropdownFieldViewHolder) viewHolder).bindView(chatInfo, message, cursor.isFirst(), true);
			} else if (message.getType() == 35) {
				((OptionViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 29) {
				((PhoneInputViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			} else if (message.getType() == 37) {
				((UserViewHolder) viewHolder).bind(chatInfo, message, cursor.isFirst());
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// The inflater comes from the parent's context, so inflated rows use that context's theme.
		final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Checked before the split, because 3 is below 100 and has no side.
		if (type == 3) {
			return new ActionMessageViewHolder(inflater.inflate(R.layout.chat_action_message, parent, false));
		}
		// Reverses getItemViewType: 208 gives side 2 and message type 8.
		int messageType = type%100;
		// From here on type holds the side. Each holder receives type == 1, which is true only for
		// the 100 range.
		type = type/100;
		View row;
		// Side 1 inflates the incoming row with the incomingBubble colour; any other side inflates
		// the outgoing row. Both get a 12dp-radius rectangle as background.
		if (type == 1) {
			row = inflater.inflate(R.layout.chat_row_incoming, parent, false);
			((RelativeLayout) row.findViewById(R.id.chatContainer)).setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(row.getContext(), R.color.incomingBubble), UiUtils.dpToPx(12), 0, 0));
		} else {
			row = inflater.inflate(R.layout.chat_row_outgoing, parent, false);
			((RelativeLayout) row.findViewById(R.id.chatContainer)).setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(row.getContext(), R.color.outgoingBubble), UiUtils.dpToPx(12), 0, 0));
		}
		// Each case below adds its content layout into this container of the row inflated above.
		RelativeLayout container = row.findViewById(R.id.chatContainer);
		com.zoho.livechat.android.ui.viewholders.BaseMessageHolder holder;
		// The default case covers types 1 and 2 and any type without its own case, giving them a
		// text holder. Types 26 and 31 share one layout with different holders.
		switch (messageType) {
		default:
			container.addView(inflater.inflate(R.layout.chat_text_message, parent, false));
			holder = new TextMessageHolder(row, type == 1, chatListener);
			break;
		case 3:
		case 38:
			container.addView(inflater.inflate(R.layout.chat_file_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.FileMessageHolder(row, type == 1, imageOptions, chatListener);
			break;
		case 4:
			container.addView(inflater.inflate(R.layout.chat_file_attachment, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.FileAttachmentViewHolder(row, type == 1, chatListener);
			break;
		case 7:
			container.addView(inflater.inflate(R.layout.chat_audio_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.AudioMessageViewHolder(row, type == 1, chatListener);
			break;
		case 24:
			container.addView(inflater.inflate(R.layout.card_location, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.LocationViewHolder(row, type == 1);
			break;
		case 23:
			// Theme type 0 uses the standard typing layout; any other value uses the alternate
			// one.
			if(ColorUtils.getThemeType(container.getContext()) == 0){
				container.addView(inflater.inflate(R.layout.chat_typing_indicator, parent, false));
			}else{
				container.addView(inflater.inflate(R.layout.chat_typing_indicator_alternate, parent, false));
			}
			holder = new TypingIndicatorHolder(row, type == 1);
			break;
		case 25:
			container.addView(inflater.inflate(R.layout.chat_status_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.StatusViewHolder(row, type == 1);
			break;
		case 26:
			container.addView(inflater.inflate(R.layout.card_button_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.ButtonViewHolder(row, type == 1, chatListener);
			break;
		case 31:
			container.addView(inflater.inflate(R.layout.card_button_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.ChatRequestViewHolder(row, type == 1, chatListener);
			break;
		case 9:
		case 13:
			container.addView(inflater.inflate(R.layout.chat_options_message, parent, false));
			// messageType is passed so that one holder can tell the paired types 9 and 13 apart;
			// the form, slider and form-field holders below take it the same way.
			holder = new OptionsViewHolder(row, type == 1, actionListener, messageType, chatListener);
			break;
		case 11:
			container.addView(inflater.inflate(R.layout.chat_selection_message, parent, false));
			holder = new SelectionViewHolder(row, type == 1, actionListener, chatListener);
			break;
		case 12:
			container.addView(inflater.inflate(R.layout.chat_feedback_message, parent, false));
			holder = new FeedbackViewHolder(row, type == 1, actionListener, chatListener);
			break;
		case 14:
		case 16:
			container.addView(inflater.inflate(R.layout.chat_form_field, parent, false));
			holder = new FormFieldViewHolder(row, type == 1, actionListener, messageType, chatListener);
			break;
		case 15:
			container.addView(inflater.inflate(R.layout.chat_rating_message, parent, false));
			holder = new RatingViewHolder(row, type == 1, actionListener, chatListener);
			break;
		case 17:
		case 18:
			container.addView(inflater.inflate(R.layout.chat_form_message, parent, false));
			holder = new FormMessageHolder(row, type == 1, actionListener, messageType, chatListener);
			break;
		case 19:
			container.addView(inflater.inflate(R.layout.chat_option_list, parent, false));
			holder = new MessageViewHolder(row, type == 1, actionListener, messageType, chatListener);
			break;
		case 20:
		case 21:
			container.addView(inflater.inflate(R.layout.chat_slider_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.SliderViewHolder(row, type == 1, actionListener, messageType, chatListener);
			break;
		case 22:
			container.addView(inflater.inflate(R.layout.card_articles, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.ArticleCardHolder(row, type == 1, chatListener);
			break;
		case 8:
		case 39:
			container.addView(inflater.inflate(R.layout.card_rich_message, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.RichMessageViewHolder(row, type == 1, chatListener);
			break;
		case 10:
			container.addView(inflater.inflate(R.layout.card_action, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.ActionCardHolder(row, type == 1, chatListener);
			break;
		case 27:
			container.addView(inflater.inflate(R.layout.chat_name_field, parent, false));
			// The name, email, password, phone and dropdown holders also receive this adapter.
			holder = new com.zoho.livechat.android.ui.viewholders.NameFieldHolder(row, type == 1, actionListener, this, chatListener);
			break;
		case 28:
			container.addView(inflater.inflate(R.layout.chat_email_field, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.EmailFieldHolder(row, type == 1, actionListener, this, chatListener);
			break;
		case 30:
			container.addView(inflater.inflate(R.layout.chat_email_input, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.EmailInputViewHolder(row, type == 1, actionListener, this, chatListener);
			break;
		case 36:
			container.addView(inflater.inflate(R.layout.chat_password_field, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.PasswordFieldHolder(row, type == 1, actionListener, this, chatListener);
			break;
		case 32:
			container.addView(inflater.inflate(R.layout.card_product, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.BotCardViewHolder(row, type == 1, chatListener);
			break;
		case 33:
			container.addView(inflater.inflate(R.layout.card_products, parent, false));
			holder = new ActionCardCarouselHolder(row, type == 1, chatListener);
			break;
		case 34:
			container.addView(inflater.inflate(R.layout.chat_dropdown_field, parent, false));
			holder = new DropdownFieldViewHolder(row, type == 1, actionListener, this, chatListener);
			break;
		case 35:
			container.addView(inflater.inflate(R.layout.card_options, parent, false));
			holder = new OptionViewHolder(row, type == 1, actionListener, chatListener);
			break;
		case 29:
			container.addView(inflater.inflate(R.layout.chat_phone_input, parent, false));
			holder = new com.zoho.livechat.android.ui.viewholders.PhoneInputViewHolder(row, type == 1, actionListener, this, chatListener);
			break;
		case 37:
			container.addView(inflater.inflate(R.layout.card_user_info, parent, false));
			holder = new UserViewHolder(row, type == 1, actionListener, chatListener);
			break;
		}
		// Applied to every holder after construction, on top of any listener passed to its
		// constructor.
		holder.setListener(actionListener);
		return holder;
	}

	@Override
	public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
		// Text watchers are added on attach and removed on detach, so only on-screen field holders
		// keep them. The holder types here must stay the same as in onViewDetachedFromWindow.
		if (holder instanceof com.zoho.livechat.android.ui.viewholders.NameFieldHolder) {
			((com.zoho.livechat.android.ui.viewholders.NameFieldHolder) holder).addWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.EmailFieldHolder) {
			((com.zoho.livechat.android.ui.viewholders.EmailFieldHolder) holder).addWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.EmailInputViewHolder) {
			((com.zoho.livechat.android.ui.viewholders.EmailInputViewHolder) holder).addWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.PhoneInputViewHolder) {
			((com.zoho.livechat.android.ui.viewholders.PhoneInputViewHolder) holder).addWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.PasswordFieldHolder) {
			((com.zoho.livechat.android.ui.viewholders.PasswordFieldHolder) holder).addWatcher();
		}
	}

	@Override
	public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
		// Mirrors onViewAttachedToWindow for the same five holder types.
		if (holder instanceof com.zoho.livechat.android.ui.viewholders.NameFieldHolder) {
			((com.zoho.livechat.android.ui.viewholders.NameFieldHolder) holder).removeWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.EmailFieldHolder) {
			((com.zoho.livechat.android.ui.viewholders.EmailFieldHolder) holder).removeWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.EmailInputViewHolder) {
			((com.zoho.livechat.android.ui.viewholders.EmailInputViewHolder) holder).removeWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.PhoneInputViewHolder) {
			((com.zoho.livechat.android.ui.viewholders.PhoneInputViewHolder) holder).removeWatcher();
		} else if (holder instanceof com.zoho.livechat.android.ui.viewholders.PasswordFieldHolder) {
			((com.zoho.livechat.android.ui.viewholders.PasswordFieldHolder) holder).removeWatcher();
		}
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Stops the typing animation and clears rich-message thumbnails so a recycled view does
		// not keep running or show the previous row's image.
		super.onViewRecycled(holder);
		if(holder instanceof TypingIndicatorHolder) {
			((TypingIndicatorHolder) holder).stopAnimation();
		}
		else if (holder instanceof com.zoho.livechat.android.ui.viewholders.RichMessageViewHolder) {
			((com.zoho.livechat.android.ui.viewholders.RichMessageViewHolder) holder).clearThumbnail();
		}
	}

	/**
	 * Replaces cursor, chat info and ordering together; selectedPosition is not reset, and this
	 * method does not close the previous cursor.
	 */
	public void swapCursor(Cursor cursor, ChatBlock chatInfo, boolean reversed) {
		this.cursor = cursor;
		this.chatInfo = chatInfo;
		this.reversed = reversed;
		// A full refresh is used because no per-item changes are computed between the two cursors.
		notifyDataSetChanged();
	}
}

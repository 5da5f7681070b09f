/*
 * Holds small view-holder classes that look up the child views of one list-item layout by id once
 * and keep the results in public fields for callers to reuse. Each constructor does its lookups
 * only when given a non-null item view, except MsgWeCha, whose own lookup is unguarded. Fields
 * stay null when the view is null or the id is missing from the layout. A cast throws
 * ClassCastException if the view under an id has another type. Most message holders extend
 * MsgCenterBaseHolder, so checkMsg and isChecked can be reached through the base type, while the
 * subclass constructors fill checkMsg.
 */
package com.minonix.pudding.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.pudding.model.data.User;
import com.minonix.pudding.view.CircleImageView;
import com.minonix.pudding.view.CircularProgressButton;

import jc.sky.R;

/**
 * Only a namespace with no members of its own; every nested class is static, so callers create
 * holders without a Holders instance.
 */
public class Holders {
    /**
     * Caches the avatar, name and two marker views of a user row, and carries the User those views
     * belong to.
     */
    public static class UserHolder {
        public View layoutItem;
        public View layoutUserAvatar;
        public CircleImageView userAvatar;
        public TextView userName;
        public View manager;
        public View myself;

        /**
         * The constructor never sets this, so it stays null until code outside the holder assigns
         * it.
         */
        public User user;

        public UserHolder(View itemView) {
            if (itemView != null) {
                layoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item);
                layoutUserAvatar = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_user_avatar);
                // The id is spelled user_avater in the layout; the cast needs that view to be a
                // CircleImageView, or construction fails.
                userAvatar = (CircleImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.user_avater);
                userName = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.user_name);
                // manager and myself are kept as plain View, so only View methods such as
                // visibility changes work on them without a cast.
                manager = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.manager);
                myself = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.myself);
            }
        }
    }

    /**
     * Caches a question text, an answer text, a checkbox and a content container; it does not
     * extend MsgCenterBaseHolder and has no isChecked flag.
     */
    public static class QueAndAnsHolder {
        public TextView question;
        public TextView answer;
        public CheckBox checkItem;
        public View layoutContent;

        public QueAndAnsHolder(View itemView) {
            if (itemView != null) {
                question = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.question);
                answer = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.answer);
                // Uses the same check_msg id that the message holders store in checkMsg, but keeps
                // it under its own field name, so base-type code cannot reach it.
                checkItem = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
                layoutContent = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_content);
            }
        }
    }

    /**
     * Caches a text view, an animated button and a content container for one emoji-text row.
     */
    public static class EmojiTextHolder {
        public TextView voiceText;
        public CircularProgressButton emojiTextAnim;
        public View layoutContent;

        public EmojiTextHolder(View itemView) {
            if (itemView != null) {
                // The field is named voiceText, but the id it reads is emotion_text; go by the id
                // when changing the layout.
                voiceText = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.emotion_text);
                // The view under emoji_text_anim must be a CircularProgressButton, or the cast
                // throws at construction.
                emojiTextAnim = (CircularProgressButton) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.emoji_text_anim);
                layoutContent = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_content);
            }
        }
    }

    /**
     * Voice row; it inherits checkMsg and isChecked from MsgCenterBaseHolder, and its constructor
     * fills the inherited checkMsg.
     */
    public static class FamilyDynamicsVoiceHolder extends MsgCenterBaseHolder{
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public View viewVideo;
        /**
         * A second checkbox read from check_msg_false; the base class knows only checkMsg, so
         * base-type code never sees this one.
         */
        public CheckBox checkMsgFalse;
        public RelativeLayout rlVoice;
        public TextView tvTime;
        public ImageView imPlayVoice;
        public ImageView imPlayVoiceNormal;


        public FamilyDynamicsVoiceHolder(View itemView) {
            if (itemView != null) {
                layoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item);
                lineTop = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_top);
                lineBottom = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_bottom);
                iconType = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.icon_type);
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
                // Read from view_video_ll and kept as a plain View.
                viewVideo = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.view_video_ll);
                // Assigns the inherited field, which is what lets MsgCenterBaseHolder references
                // reach this row's checkbox.
                checkMsg = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
                checkMsgFalse = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg_false);
                rlVoice = (RelativeLayout) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.rl_voice);
                tvTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.tv_time);
                imPlayVoice = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.im_voice_play);
                imPlayVoiceNormal = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.im_voice_play_normal);
            }
        }
    }

    /**
     * Picture row; like the voice row it shares the base checkbox and flag, and adds two image
     * views, a video icon and a round view.
     */
    public static class FamilyDynamicsPicHolder extends MsgCenterBaseHolder{
        public ImageView showImageOne;
        public ImageView showImageLine;
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public View imageRoundView;
        public View viewVideo;
        public CheckBox checkMsgFalse;
        public ImageView iconVideo;

        public FamilyDynamicsPicHolder(View itemView) {
            if (itemView != null) {
                showImageOne = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.show_image_one);
                showImageLine = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.show_image_line);
                layoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item);
                lineTop = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_top);
                lineBottom = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_bottom);
                iconType = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.icon_type);
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
                viewVideo = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.view_video_ll);
                checkMsg = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
                checkMsgFalse = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg_false);
                // The field iconVideo is read from show_image_video; the names differ.
                iconVideo = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.show_image_video);
                // Each lookup is independent of the others, so this one being last has no effect
                // on the fields above.
                imageRoundView = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.image_round_view);
            }
        }
    }

    /**
     * Declares its own checkMsg instead of extending MsgCenterBaseHolder, so it cannot be handled
     * through the base type and has no isChecked.
     */
    public static class FamilyDynamicsTimeHolder {
        public TextView msgTime;
        public CheckBox checkMsg;

        public FamilyDynamicsTimeHolder(View itemView) {
            if (itemView != null) {
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
                checkMsg = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
            }
        }
    }

    /**
     * Shared base for the message rows; it has only the implicit constructor, so each subclass
     * must assign checkMsg itself.
     */
    public static class MsgCenterBaseHolder {
        /**
         * Starts false; nothing in these holders writes it or ties it to checkMsg's checked state,
         * so callers must keep the two in step.
         */
        public boolean isChecked;
        public CheckBox checkMsg;
    }

    /**
     * Reads the same seven ids as MsgCenterDefaultHolder (layout_item, line_top, line_bottom,
     * icon_type, msg_time, msg_content, check_msg).
     */
    public static class MsgCenterAlarmHolder extends MsgCenterBaseHolder {
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;
        public View layoutItem;

        public MsgCenterAlarmHolder(View itemView) {
            if (itemView != null) {
                lineTop = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_top);
                lineBottom = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_bottom);
                iconType = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.icon_type);
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
                msgContent = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_content);
                layoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item);
                checkMsg = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
            }
        }
    }

    /**
     * Picture message holder with an extra title text view.
     */
    public static class MsgWeCha extends MsgCenterHavePicHolder {
        public TextView msgTitle;

        public MsgWeCha(View itemView) {
            // Runs all MsgCenterHavePicHolder lookups, including checkMsg, before msgTitle is
            // read.
            super(itemView);
            // The super constructor tolerates a null view, but this lookup is unguarded, so itemView
            // must be non-null.
            msgTitle = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_title);
        }
    }

    /**
     * The default message row's views plus one image view, show_image_one.
     */
    public static class MsgCenterHavePicHolder extends MsgCenterBaseHolder {
        public ImageView showImageOne;
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;

        public MsgCenterHavePicHolder(View itemView) {
            if (itemView != null) {
                showImageOne = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.show_image_one);
                layoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item);

                lineTop = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_top);
                lineBottom = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_bottom);
                iconType = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.icon_type);
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
                msgContent = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_content);
                checkMsg = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
            }
        }
    }

    /**
     * Plain message row with timeline lines, type icon, time, content text and the shared
     * checkbox.
     */
    public static class MsgCenterDefaultHolder extends MsgCenterBaseHolder {
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;

        public MsgCenterDefaultHolder(View itemView) {
            if (itemView != null) {
                layoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item);
                lineTop = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_top);
                lineBottom = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.line_bottom);
                iconType = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.icon_type);
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
                msgContent = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_content);
                checkMsg = (CheckBox) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.check_msg);
            }
        }
    }

    /**
     * Time-only row; it does not extend MsgCenterBaseHolder and has no checkbox.
     */
    public static class MsgCenterTimeHolder  {
        public TextView msgTime;

        public MsgCenterTimeHolder(View itemView) {
            if (itemView != null) {
                msgTime = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.msg_time);
            }
        }
    }

    /**
     * Caches the container, icon, text and two marker views of one habit row.
     */
    public static class HabitHolder {

        /**
         * Read from layout_item_habit, not the layout_item id the other holders use.
         */
        public View HabitLayoutItem;
        public ImageView habitCustomIcon;
        public TextView habitCustomContent;
        public View collect;
        public View viewBootmLine;

        public HabitHolder(View itemView) {
            if (itemView != null) {
                HabitLayoutItem = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.layout_item_habit);
                habitCustomIcon = (ImageView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.habit_custom_icon);
                habitCustomContent = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.habit_custom_content);
                collect = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.collect);
                // The id view_bootom_Line, with its spelling and capital L, must match the layout
                // exactly, or the field stays null.
                viewBootmLine = itemView.findViewById(com.minonix.pudding.xiaocan.R.id.view_bootom_Line);
            }
        }
    }

    /**
     * Caches a title and a content text view for a settings row.
     */
    public static class SettingHolder {

        public TextView title;
        public TextView content;

        public SettingHolder(View itemView) {
            if (itemView != null) {
                // title is resolved through the imported jc.sky.R, while content uses
                // com.minonix.pudding.xiaocan.R, so the layout needs ids from both resource
                // classes.
                title = (TextView) itemView.findViewById(R.id.title);
                content = (TextView) itemView.findViewById(com.minonix.pudding.xiaocan.R.id.content);
            }
        }
    }

}

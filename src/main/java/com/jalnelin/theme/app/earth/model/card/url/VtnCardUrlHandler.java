/*
 * Works out the navigation target of a card object and runs link-card actions. getNavURL maps each
 * known card type to its own getNavURL value, keeps a VtnNodeUrl whole, copies a String and turns
 * anything else, null included, into "". isValidNavCard unwraps a VtnNodeUrl and rejects null or
 * empty targets. hasActionToConsume acts only on a VtnLinkCardData when the context provides an
 * activity manager, passing the card's action intent name to handleActionIntent.
 */
package com.jalnelin.theme.app.earth.model.card.url;

import android.app.Activity;
import android.content.Context;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanPlayVideo;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowLoginButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowSubscriptionButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowUpgradeButton;
import com.jalnelin.theme.app.earth.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.earth.model.manager.callback.VtnActivityManagerProvider;

public class VtnCardUrlHandler {

    /**
     * The card or URL object whose target is resolved; it is fixed at construction.
     */
    private final Object obj;

    public VtnCardUrlHandler(Context context, Object obj) {
        this.obj = obj;
    }

    /**
     * True only when the resolved target, after unwrapping a VtnNodeUrl, is neither null nor "";
     * for example, an unknown card type resolves to "" and so gives false.
     */
    public boolean isValidNavCard() {
        Object obj = getNavURL();
        if ( obj == null ) {
            return false;
        }
        if ( obj instanceof VtnNodeUrl ) {
            obj = ((VtnNodeUrl) obj).getNavURL();
        }
        // "".equals(obj) matches only an empty String, so a non-String target passes this check as
        // long as it is not null.
        if ( obj == null || "".equals(obj) ) {
            return false;
        }
        return true;
    }

    public Object getNavURL() {

        Object actionURL = obj;

        // The first matching instanceof branch wins; a VtnNodeUrl is returned as it is, and
        // isValidNavCard unwraps it.
        if ( obj instanceof VtnNodeUrl ) {
            actionURL = obj;
        } else if (obj instanceof VtnMovieData) {
            VtnMovieData vtnMovieData = (VtnMovieData) obj;
            actionURL = vtnMovieData.getNavURL();
        } else if (obj instanceof VtnCarouselVideoCard) {
            VtnCarouselVideoCard vtnCarouselVideoCard = (VtnCarouselVideoCard) obj;
            actionURL = vtnCarouselVideoCard.getNavURL();
        } else if (obj instanceof VtnVideoData) {
            VtnVideoData vtnVideoData = (VtnVideoData) obj;
            actionURL = vtnVideoData.getNavURL();
        } else if (obj instanceof VtnLinkCardData) {
            VtnLinkCardData vtnLinkCardData = (VtnLinkCardData) obj;
            actionURL = vtnLinkCardData.getNavURL();
        } else if ( obj instanceof VtnNodeCanPlayVideo) {
            VtnNodeCanPlayVideo vtnNodeCanPlayVideo = (VtnNodeCanPlayVideo) obj;
            actionURL = vtnNodeCanPlayVideo.getNavURL();
        } else if ( obj instanceof VtnNodeCanShowUpgradeButton) {
            VtnNodeCanShowUpgradeButton vtnNodeCanShowUpgradeButton = (VtnNodeCanShowUpgradeButton) obj;
            actionURL = vtnNodeCanShowUpgradeButton.getNavURL();
        } else if ( obj instanceof VtnNodeCanShowSubscriptionButton) {
            VtnNodeCanShowSubscriptionButton vtnNodeCanShowSubscriptionButton = (VtnNodeCanShowSubscriptionButton) obj;
            actionURL = vtnNodeCanShowSubscriptionButton.getNavURL();
        } else if ( obj instanceof VtnNodeCanShowLoginButton) {
            VtnNodeCanShowLoginButton vtnNodeCanShowLoginButton = (VtnNodeCanShowLoginButton) obj;
            actionURL = vtnNodeCanShowLoginButton.getNavURL();
        } else if ( obj instanceof VtnShowCardData ) {
            VtnShowCardData vtnShowCardData = (VtnShowCardData) obj;
            actionURL = vtnShowCardData.getNavURL();
        } else if ( obj instanceof String ) {
            actionURL = String.valueOf(obj);
        } else {
            // Any unlisted type, and a null obj, resolves to the empty string rather than null.
            actionURL = "";
        }

        return actionURL;
    }

    /**
     * Returns true as soon as a link card reaches handleActionIntent, even if its intent name
     * matches no action; any other card, or a context without an activity manager, returns false.
     */
    public boolean hasActionToConsume(Context context) {

        if ( context instanceof VtnActivityManagerProvider ) {

            VtnActivityManagerProvider vtnActivityManagerProvider = (VtnActivityManagerProvider) context;
            VtnActivityManager mVtnActivityManager = vtnActivityManagerProvider.getVtnActivityManager();

            if ( mVtnActivityManager == null ) {
                return false;
            }

            if ( obj instanceof VtnLinkCardData ) {
                VtnLinkCardData vtnLinkCardData = (VtnLinkCardData) obj;
                String actionIntentName = vtnLinkCardData.getActionIntentName();
                handleActionIntent(actionIntentName, obj, mVtnActivityManager, context);
                return true;
            }

        }

        return false;

    }

    /**
     * Only "LOGOUT" is acted on; a null intent name, manager or context does nothing.
     */
    private void handleActionIntent(String actionIntentName, Object obj, VtnActivityManager mVtnActivityManager, Context context) {

        if ( actionIntentName == null ) {
            return;
        }

        if ( mVtnActivityManager == null ) {
            return;
        }

        if ( context == null ) {
            return;
        }

        if ( "LOGOUT".equals(actionIntentName)) {
            VtnUserProfile userProfile = new VtnUserProfile(context);
            userProfile.logout();
            // The state check needs an Activity; a context that is not an Activity still logs out
            // but skips the check.
            if ( context instanceof Activity ) {
                mVtnActivityManager.checkForActivityStateChangeEvent((Activity) context);
            }
        }

    }

}

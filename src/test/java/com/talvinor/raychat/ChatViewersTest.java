/*
 * Checks which viewer each kind of received chat message opens when tapped, and that the viewer
 * gets the message's content. Messages are injected with ChatTestBase's relay and upload. They are
 * tapped through the chat list's item click, and the started intent is taken with nextStarted
 * before being launched. Native graphics mode lets real images be encoded and then decoded into
 * drawables for the image viewers.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.easeui.ui.BigChatActivity;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.ui.EaseShowNormalFileActivity;
import com.hyphenate.easeui.ui.EaseShowVideoAndImageActivity;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatViewersTest extends ChatTestBase {

    private static byte[] picture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a blank 8 by 8 RGB image, giving bytes the app can decode into a
        // drawable, which the viewer assertions check for.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Taps the chat's message at the position and returns the screen that opens. */
    private static Intent tap(Activity chat, int position) throws Exception {
        ListView messages = (ListView) chat.findViewById(R.id.list);
        // The item click gets a freshly built row view, and the activity it starts is then read
        // off the chat.
        messages.performItemClick(messages.getAdapter().getView(position, null, messages), position, 0);
        return nextStarted(chat);
    }

    @Test
    public void chatMessagesOpenTheirViewers() throws Exception {
        final Activity main = launch(logIn("13900000005", "123456"));
        relay("rx1006", "rx1005", "IMAGE", upload("rx1006", "门店.png", picture()));
        byte[] clip = "mp4 clip".getBytes("UTF-8");
        // The video body carries a length of 5 on top of the upload's file fields.
        relay("rx1006", "rx1005", "VIDEO", upload("rx1006", "活动.mp4", clip).fluentPut("length", 5));
        byte[] pdf = "%PDF-1.4 报价".getBytes("UTF-8");
        relay("rx1006", "rx1005", "FILE", upload("rx1006", "报价单.pdf", pdf));
        // The preview shows the last of the three messages, the file, so waiting for it means all
        // three have arrived.
        waitFor(() -> conversationRow(main, "周梦洁") != null && text(conversationRow(main, "周梦洁"), R.id.message).equals("[文件]"));
        final Activity chat = openConversation(main, "周梦洁");

        // With only one image in the conversation, tapping it opens the single-image viewer.
        Intent single = tap(chat, 0);
        assertEquals(EaseShowBigImageActivity.class.getName(), single.getComponent().getClassName());
        assertNotNull(((ImageView) launch(single).findViewById(R.id.image)).getDrawable());

        // A second image changes the behaviour. Tapping the first image now opens a carousel whose
        // bigchat extra lists both images. Four messages are awaited first.
        relay("rx1006", "rx1005", "IMAGE", upload("rx1006", "货架.png", picture()));
        waitFor(() -> ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount() == 4);
        Intent carousel = tap(chat, 0);
        assertEquals(BigChatActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals(2, carousel.getParcelableArrayListExtra("bigchat").size());
        // The pager is the first child of the ad_view container, and its first page must have a
        // drawable loaded.
        ViewPager pager = (ViewPager) ((ViewGroup) launch(carousel).findViewById(R.id.ad_view)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());

        Intent media = tap(chat, 1);
        assertEquals(EaseShowVideoAndImageActivity.class.getName(), media.getComponent().getClassName());
        Activity player = launch(media);
        // The media viewer counts images and the video together, three in all. The video sits
        // second in the list, between the first image and the file, so the indicator reads 2/3.
        assertEquals("2/3", text(player.getWindow().getDecorView(), R.id.ease_indicator));
        final File video = new File(((EMFileMessageBody) ((EMMessage) ((ListView) chat.findViewById(R.id.list))
                .getAdapter().getItem(1)).getBody()).getLocalUrl());
        // Opening the player downloads the video to its body's local path, so the file is polled
        // for before its bytes are compared.
        waitFor(video::exists);
        assertArrayEquals(clip, Files.readAllBytes(video.toPath()));

        Intent download = tap(chat, 2);
        assertEquals(EaseShowNormalFileActivity.class.getName(), download.getComponent().getClassName());
        // The file viewer, once launched, starts an ACTION_VIEW intent with the PDF MIME type,
        // whose Uri path points at the downloaded copy.
        Intent open = nextStarted(launch(download));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertArrayEquals(pdf, Files.readAllBytes(Paths.get(open.getData().getPath())));
    }
}

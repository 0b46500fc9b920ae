/*
 * PhotoEditor.bitmap is the only channel between this screen and its tools: ShareActivity fills it
 * before starting the editor, and each tool replaces it before finishing, so no intent extras or
 * results pass between them. The save button writes whatever object the field holds at that moment
 * and then finishes. The screen that opened the editor can then decode the same path again. If the
 * write fails, the editor stays open and the edit is kept in memory.
 */
package lucky.app.studio.backgroundremover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import lucky.app.studio.backgroundremover.eraser.EraserActivity;
import unnamed.CropActivity;

/**
 * The small photo editor. Its tools read and write the static bitmap and finish back here, and
 * it shows the bitmap again on resume. Save writes it as PNG over the eraser's saved file.
 */
public class PhotoEditor extends Activity {
    /**
     * Static and not owned by this screen: ShareActivity sets it before starting the editor, and
     * Save calls compress on it, so it must be set before the user can tap Save.
     */
    public static Bitmap bitmap;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        imageView = (ImageView) findViewById(R.id.image);
        findViewById(R.id.crop).setOnClickListener(new ToolClickListener(CropActivity.class));
        findViewById(R.id.orientation).setOnClickListener(new ToolClickListener(OrientationActivity.class));
        findViewById(R.id.frames).setOnClickListener(new ToolClickListener(FramesActivity.class));
        findViewById(R.id.overlays).setOnClickListener(new ToolClickListener(OverlaysActivity.class));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The file is overwritten in place, so the eraser's output and the editor's
                    // result share one path.
                    FileOutputStream out = new FileOutputStream(EraserActivity.savedFilePath);
                    // For PNG the quality argument has no effect, because the format is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // finish comes only after close, so the file is complete before the screen
                    // below resumes and decodes it.
                    finish();
                } catch (IOException e) {
                    // The message comes straight from the failed open or write. The editor does
                    // not finish, so the bitmap is still in memory for another try.
                    Toast.makeText(PhotoEditor.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after every tool finishes, which is how a tool's
        // replaced bitmap shows here without a result being sent back.
        imageView.setImageBitmap(bitmap);
    }

    /**
     * One listener class serves all four tool buttons. It only starts the tool, and the tool
     * reaches this screen's image through the static field.
     */
    class ToolClickListener implements View.OnClickListener {
        private final Class<? extends Activity> tool;

        ToolClickListener(Class<? extends Activity> tool) {
            this.tool = tool;
        }

        @Override
        public void onClick(View view) {
            startActivity(new Intent(PhotoEditor.this, tool));
        }
    }
}

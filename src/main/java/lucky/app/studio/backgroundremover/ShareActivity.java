/*
 * Knows the eraser's output only through its path: Share sends a file Uri to a chooser, and Edit
 * decodes the file into PhotoEditor.bitmap before starting the editor, because the editor reads
 * only that field. Nothing is cached here, so the file on disk is always what is shown and sent.
 */
package lucky.app.studio.backgroundremover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import lucky.app.studio.backgroundremover.eraser.EraserActivity;

/**
 * Shows the image the eraser saved (EraserActivity.savedFilePath), shares it, or opens it in
 * PhotoEditor. It shows the file again on resume, so an edit saved there shows here.
 */
public class ShareActivity extends Activity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imageView = (ImageView) findViewById(R.id.image);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                // The Uri points at the file itself, so the receiving app reads whatever is on
                // disk when it opens the stream.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(EraserActivity.savedFilePath)));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decoded fresh on each tap, so the editor starts from the latest save, including
                // an earlier editor save. decodeFile gives null for a missing or unreadable file.
                PhotoEditor.bitmap = BitmapFactory.decodeFile(EraserActivity.savedFilePath);
                startActivity(new Intent(ShareActivity.this, PhotoEditor.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decoding again on every resume is what makes a save from PhotoEditor appear once the
        // editor finishes.
        imageView.setImageBitmap(BitmapFactory.decodeFile(EraserActivity.savedFilePath));
    }
}

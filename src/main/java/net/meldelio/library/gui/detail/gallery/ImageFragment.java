/*
 * Fills an image view with the bitmap decoded from the file path passed in the arguments bundle
 * under extra_file.
 */
package net.meldelio.library.gui.detail.gallery;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.meldelio.library.R;

/**
 * Shows the picture file given as argument "extra_file".
 */
public class ImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.ivImage);
		// The fragment must be created with an arguments bundle. The file is decoded on the main
		// thread each time the view is created.
		image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("extra_file")));
		return view;
	}
}

package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class ScenesFragment extends HomeNetFragment implements View.OnClickListener {

    /** Build the layout that lists the scenes.
     *  @param inflater is used to prepare the layout.
     *  @param root is used as the root for the layout
     *  @param state is the previously stored instance of this fragment.
     *  @return the top view of this fragment's layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle state) {
        // The row is not attached here because the fragment's container adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.homenet, root, false);
        setTitle(rootView, R.string.scenes);
        setListAdapter(new SceneAdapter());
        return rootView;
    }

    /** Get the screen name.
     * @return the name of the screen.
     */
    @Override
    public String getScreen() {
        return "Scenes";
    }

    /** Update the UI to show new data held in the model.
     */
    @Override
    public void refresh() {
        super.refresh();

        // See if a scene was recently run.
        String scene = model.getSuccessScene();
        if (scene != null && scene.length() != 0) {
            // Clear the scene before showing the toast so that a later refresh does not report the
            // same run again.
            model.clearSuccessScene();

            // Report the scene being executed.
            Toast.makeText(stage,
                    getResources().getString(R.string.scene_x_executed, scene), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *  Run the scene whose button was pressed.
     *  @param view is the button that was pressed.
     */
    @Override
    public void onClick(View view) {
        String id = (String)view.getTag();
        world.process("Scenes", "SCENE=" + id);
    }

    /** Lists the scenes, each with a button to run it.
     */
    private class SceneAdapter extends ArrayAdapter<String> {
        /**
         * Load the scenes.
         */
        public SceneAdapter() {
            super(stage, R.layout.button, R.id.text, model.getScenes());
        }

        /** Fill in a list item.
         * @param pos is the item being filled in.
         * @param prev is the previous item (may be null).
         * @param scaffold is the parent that the item may be added to.
         * @return a list item with the data filled in.
         */
        @Override
        public View getView(int pos, View prev, ViewGroup scaffold) {
            // A reused row keeps its old tag and listener, so both are set again on every call.
            View view = super.getView(pos, prev, scaffold);
            ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.lft_icon_mode);
            Button action = (Button)view.findViewById(R.id.action);
            action.setText(R.string.run_scene);
            // The tag is the scene id that onClick sends to the world as SCENE=id.
            action.setTag(model.getScene(pos));
            // Every row shares the fragment as its listener, and the tag tells the rows apart.
            action.setOnClickListener(ScenesFragment.this);
            return view;
        }
    }
}

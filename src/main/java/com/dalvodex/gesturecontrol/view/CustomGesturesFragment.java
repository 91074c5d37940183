/*
 * Lists custom gestures in a drag-sortable TouchListView whose header row holds buttons for adding
 * gestures, graphical gestures and named groups. Tapping a row, or choosing edit from its context
 * menu, opens the matching edit dialog with the gesture's repository index in a bundle. Remove and
 * drag-drop change both the adapter and GestureRepository, and onPause saves the new order.
 * onCreateView must run first, since onActivityCreated uses the tlv it stores. A static reference
 * to the live fragment lets other code refresh the list through notifyDataSetChanged.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.GestureGroup;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;

import java.util.List;

public class CustomGesturesFragment extends Fragment
{
	/**
	 * Set in onActivityCreated so the static notifyDataSetChanged can reach the live adapter, and
	 * cleared in onDestroy.
	 */
	private static CustomGesturesFragment instance = null;

	/**
	 * Wraps the repository's custom gesture list; tlv shows it behind its header row.
	 */
	private ArrayAdapter<Gesture> adapter;

	private TouchListView tlv;

	public static void notifyDataSetChanged()
	{
		if(instance != null)
		{
			instance.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the reference only if it still points here, so a newer fragment's registration
		// survives an older one's destroy.
		if ( instance == this )
		{
			instance = null;
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		instance = this;

		final Activity	activity	= getActivity();
		View header = activity.getLayoutInflater().inflate(R.layout.fragment_custom_gestures,null);
		// The header is added before setAdapter below, which older ListView versions require; its
		// buttons are then found through the activity.
		tlv.addHeaderView(header);

		final Button buttonAddGesture = (Button) activity.findViewById( R.id.buttonAddGesture );
		buttonAddGesture.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				activity.showDialog( DialogEnum.ADD_GESTURE_DIALOG.ordinal() );
			}
		} );

		final Button buttonGesturePath = (Button) activity.findViewById( R.id.buttonGesturePath );
		buttonGesturePath.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				activity.showDialog( DialogEnum.ADD_GRAPHICAL_GESTURE_DIALOG.ordinal() );
			}
		} );

		final Button buttonAddGroup = (Button) activity.findViewById( R.id.buttonAddGroup );
		buttonAddGroup.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				final EditText input = new EditText( activity );
				new AlertDialog.Builder( activity )
					.setTitle( R.string.title_gestures_group )
					.setMessage( R.string.label_group_name )
					.setView( input )
					.setPositiveButton( R.string.label_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick( final DialogInterface dialog, final int id ) {
									Editable value = input.getText();
									GestureGroup group = new GestureGroup();
									// An empty name is accepted as is; the group is saved and the
									// list refreshed through the static method, which reaches this
									// fragment's adapter.
									group.setName(value.toString());
									GestureRepository.getInstance(activity).saveCustomGesture( activity, group );
									notifyDataSetChanged();
								}
							}
					)
					.setNegativeButton( R.string.label_cancel, null ).show();
			}
		} );

		tlv.setDropListener( onDrop );
		tlv.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			public void onItemClick( AdapterView<?> parent, final View view, int position, long id )
			{
				// tlv.getAdapter is used rather than adapter because, with a header, it returns a
				// wrapper that counts the header row, so position 1 maps to the first gesture.
				Gesture gesture = (Gesture) tlv.getAdapter().getItem( position );
				Bundle bundle = new Bundle();
				// The edit dialogs get the gesture's repository index, not its list position.
				bundle.putInt( "gestureIndex", GestureRepository.getInstance( activity ).getIndex( gesture ) );
				// GRAPHICAL and PATH each open their own edit dialog; any other type, such as
				// GROUP, opens nothing on a tap.
				if ( gesture.getType() == Gesture.GestureType.GRAPHICAL )
				{
					CustomGesturesFragment.this.getActivity().showDialog(
							DialogEnum.EDIT_GRAPHICAL_GESTURE_DIALOG.ordinal(), bundle );
				}
				else if ( gesture.getType() == Gesture.GestureType.PATH )
				{
					CustomGesturesFragment.this.getActivity().showDialog(
							DialogEnum.EDIT_GESTURE_DIALOG.ordinal(), bundle );
				}
			}
		} );

		List<Gesture> list = GestureRepository.getInstance( activity ).getCustomGestures( activity );
		adapter = new GestureArrayAdapter( activity, R.layout.gesture_list_item, list );
		adapter.setDropDownViewResource( R.layout.gesture_list_item );
		tlv.setAdapter( adapter );

		registerForContextMenu( tlv );
	}

	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop( int from, int to )
		{
			// Dropping a row on itself changes nothing and is not sent to the repository.
			if ( from == to )
				return;
			Gesture item = adapter.getItem( from );

			adapter.remove( item );
			// After the remove the count is one smaller, so to is capped at the end: with three
			// gestures, dragging from 0 to 3 leaves two and inserts at 2.
			int newPosition = Math.min( to, adapter.getCount() );
			adapter.insert( item, newPosition );
			// The repository gets the same new position; the order is written out in onPause.
			GestureRepository.getInstance( getActivity() ).move( getActivity(), item, newPosition );
		}
	};

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		// Only items built in onCreateContextMenu carry tlv as their action view, so other menus
		// pass straight to super.
		if ( item.getActionView() == tlv )
		{
			// Item 0 is edit; for a group it does nothing, since only GRAPHICAL and PATH open a
			// dialog.
			if ( item.getItemId() == 0 )
			{
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

				Gesture customGesture = (Gesture) tlv.getAdapter().getItem( menuInfo.position );

				Bundle bundle = new Bundle();
				bundle.putInt( "gestureIndex", GestureRepository.getInstance( getActivity() ).getIndex( customGesture ) );
				if ( customGesture.getType() == Gesture.GestureType.GRAPHICAL )
				{
					getActivity().showDialog( DialogEnum.EDIT_GRAPHICAL_GESTURE_DIALOG.ordinal(), bundle );
				}
				else if ( customGesture.getType() == Gesture.GestureType.PATH )
				{
					getActivity().showDialog( DialogEnum.EDIT_GESTURE_DIALOG.ordinal(), bundle );
				}
			}
			else if ( item.getItemId() == 1 )
			{
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

				Gesture customGesture = (Gesture) tlv.getAdapter().getItem( menuInfo.position );
				GestureRepository.getInstance( getActivity() ).remove( getActivity(), customGesture );
				adapter.notifyDataSetChanged();
			}
		}
		return super.onContextItemSelected( item );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	public void onCreateContextMenu( ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo )
	{
		super.onCreateContextMenu( contextMenu, view, contextMenuInfo );

		String[] menuItems;
		if ( view.getId() == R.id.tlv )
		{
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
			Gesture gesture = (Gesture) tlv.getAdapter().getItem( menuInfo.position );
			contextMenu.setHeaderTitle( gesture.getDisplayName( getActivity() ) );
			// Groups get the group menu array and other gestures the gesture menu; in both, item
			// ids equal the array index, which onContextItemSelected reads as 0 and 1.
			if(gesture.getType() == Gesture.GestureType.GROUP)
			{
				menuItems = getResources().getStringArray( R.array.gestureListGroupMenu );
				for ( int i = 0; i < menuItems.length; i++ )
				{
					contextMenu.add( Menu.NONE, i, i, menuItems[i] ).setActionView( tlv );
				}
			}
			else
			{
				menuItems = getResources().getStringArray( R.array.gestureListMenu );
				for ( int i = 0; i < menuItems.length; i++ )
				{
					contextMenu.add( Menu.NONE, i, i, menuItems[i] ).setActionView( tlv );
				}
			}
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstance )
	{
		View v = inflater.inflate( R.layout.touch_list_view, container, false );

		// Stored for onActivityCreated and the listeners, all of which use tlv.
		tlv = (TouchListView) v.findViewById( R.id.tlv );

		return v;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Each pause saves the current gesture order, including moves made by drag and drop.
		GestureRepository.getInstance( getActivity() ).saveReorder( getActivity() );
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}

/*
 * Collects ship details and goods for a new voyage on one page of the voyage wizard and writes
 * them into the Voyage held by NewVoyageActivity. Depth, height, crew, passengers and a cones
 * spinner are plain fields. Goods are rows inside goodsContainer: the first row comes from the
 * layout, and extra rows are added by the plus button or on restore. Each row's clear icon carries
 * the Goods picked for it as its tag, and the goods list holds those same objects, so removal and
 * weight updates find a row's goods through that tag. Picking goods goes through
 * SearchGoodsFgActivity, and its result lands in onActivityResult for the row recorded in
 * toChange, toClear and toSearch. saveVoyageData copies the screen into the voyage, and
 * onViewStateRestored rebuilds the screen from it.
 */
package com.talvolin.connekt.binnenvaart.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.NewVoyageActivity;
import com.talvolin.connekt.binnenvaart.activity.SearchGoodsFgActivity;
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.bo.Voyage;

import java.util.ArrayList;

public class SelectDetailsFragment extends SherlockFragment implements VoyageFragment{

	private static final String TAG = SelectDetailsFragment.class.getSimpleName();

	private LinearLayout goodsContainer;
	private EditText peopleOnBoard, passengers, depth, tons, height;
	/**
	 * Goods picked across all rows, in the order they were chosen or restored. List removal uses
	 * equals, so it matches against the Goods stored as tags on the clear icons.
	 */
	private ArrayList<Goods> goods = new ArrayList<Goods>();
	private Spinner cones;
	/**
	 * clear and search are the first row's icons from the layout. The handlers show one and hide
	 * the other: clear when the row holds goods, search when it is empty.
	 */
	private ImageView plus, clear, search, toClear, toSearch;
	/**
	 * toChange, toClear and toSearch hold the row that launched the goods search, so
	 * onActivityResult updates that row. They must be set before every startActivityForResult(…,
	 * REQUEST_CODE_FIND_GOODS).
	 */
	private TextView goodsName, toChange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep this name identical to the one in onDestroy so the page view start and end pair up.
		EventManagerFactory.getManager().onPageView("Select ship details screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_select_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout searchGoods = (LinearLayout)view.findViewById(R.id.searchGoodsContainer);
		LinearLayout depthContainer = (LinearLayout)view.findViewById(R.id.depthContainer);
		LinearLayout peopleOnBoardContainer = (LinearLayout)view.findViewById(R.id.crewContainer);
		LinearLayout passengersContainer = (LinearLayout)view.findViewById(R.id.passenger_container);
		LinearLayout tonsContainer = (LinearLayout)view.findViewById(R.id.tonsContainer);
		goodsContainer = (LinearLayout)view.findViewById(R.id.goodsContainer);

		goodsName = (TextView)view.findViewById(R.id.goodsName);

		depth = (EditText)view.findViewById(R.id.depth);
		peopleOnBoard = (EditText)view.findViewById(R.id.crew);
		passengers = (EditText)view.findViewById(R.id.passengers);
		tons = (EditText)view.findViewById(R.id.goodsAmount);
		height = (EditText)view.findViewById(R.id.height);
		clear = (ImageView)view.findViewById(R.id.ic_clear);
		search = (ImageView)view.findViewById(R.id.icSearchGoods);
		plus = (ImageView)view.findViewById(R.id.icPlus);
		cones = (Spinner)view.findViewById(R.id.coneSpinner);

		Button next = (Button)view.findViewById(R.id.btnNext);

		// Saves before switching the pager to item 2, so the next page reads current voyage data.
		// The cast requires the host to be NewVoyageActivity.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveVoyageData();
				((NewVoyageActivity)getActivity()).getViewPager().setCurrentItem(2);
			}
		});

		ArrayAdapter<CharSequence>  conesAdapter = ArrayAdapter.createFromResource( 
				getActivity(), R.array.cones, R.layout.spinner_item);
		conesAdapter.setDropDownViewResource(R.layout.dropdown_spinner);

		cones.setAdapter(conesAdapter);

		// Tapping anywhere on a field's container moves focus into its input, so the whole row
		// acts as the field.
		depthContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				depth.requestFocus();
			}
		});
		peopleOnBoardContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				peopleOnBoard.requestFocus();
			}
		});
		tonsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tons.requestFocus();
			}
		});
		passengersContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passengers.requestFocus();
			}
		});

		searchGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Records the first row as the target before launching the search, since
				// onActivityResult only gets the request code and cannot tell which row asked.
				toChange = goodsName;
				toClear = clear;
				toSearch = search;

				Intent searchGoodsIntent = new Intent(getActivity().getBaseContext(), SearchGoodsFgActivity.class);
				startActivityForResult(searchGoodsIntent, Constants.REQUEST_CODE_FIND_GOODS);
			}
		});

		// Resets the first row to empty: it shows the search icon, restores the hint style, drops
		// the row's goods from the list and clears the amount. Clearing the tag last marks the row
		// as holding no goods, which saveVoyageData checks.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				search.setVisibility(View.VISIBLE);
				clear.setVisibility(View.GONE);
				goodsName.setText("");
				goodsName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Hint);
				goods.remove(clear.getTag());
				tons.setText("");
				clear.setTag(null);
			}
		});

		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each added row captures its own views in final locals, so the listeners below
				// act on that row and not on the first row's fields of the same names.
				final View goodsItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_add_goods, null, false);

				ImageView minus = (ImageView)goodsItem.findViewById(R.id.icMinus);
				final ImageView search = (ImageView)goodsItem.findViewById(R.id.icSearchGoods);
				final ImageView clear = (ImageView)goodsItem.findViewById(R.id.ic_clear);
				LinearLayout searchGoodsContainer = (LinearLayout)goodsItem.findViewById(R.id.searchGoodsContainer);
				final TextView goodsName = (TextView)goodsItem.findViewById(R.id.goodsName);


				// Removing a row also removes its goods from the list. The tag is cleared only
				// after the remove, so the lookup still uses the row's Goods.
				minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goodsContainer.removeView(goodsItem);
						goods.remove(clear.getTag());
						clear.setTag(null);
					}
				});

				clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search.setVisibility(View.VISIBLE);
						clear.setVisibility(View.GONE);
						goodsName.setText("");
						goodsName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Hint);
						goods.remove(clear.getTag());
						clear.setTag(null);
					}
				});

				searchGoodsContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						toChange = goodsName;
						toClear = clear;
						toSearch = search;

						Intent searchGoodsIntent = new Intent(getActivity().getBaseContext(), SearchGoodsFgActivity.class);
						startActivityForResult(searchGoodsIntent, Constants.REQUEST_CODE_FIND_GOODS);
					}
				});

				// Index 1 places the new row right after the container's first child, so newer
				// rows appear above older added ones. ViewGroup.addView needs the container to
				// already have at least one child here.
				goodsContainer.addView(goodsItem, 1);
			}
		});
	}

	/**
	 * Builds an extra goods row already filled with the given goods, used when restoring a saved
	 * voyage. Its clear handler also empties that row's amount field.
	 */
	private void addGoodsContainer(Goods good) {
		final View goodsItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_add_goods, null, false);

      	ImageView minus = (ImageView)goodsItem.findViewById(R.id.icMinus);
      	final ImageView search = (ImageView)goodsItem.findViewById(R.id.icSearchGoods);
      	final ImageView clear = (ImageView)goodsItem.findViewById(R.id.ic_clear);
      	LinearLayout searchGoodsContainer = (LinearLayout)goodsItem.findViewById(R.id.searchGoodsContainer);
		final TextView goodsName = (TextView)goodsItem.findViewById(R.id.goodsName);
		final EditText tons = (EditText)goodsItem.findViewById(R.id.goodsAmount);
		
		// A negative stored weight shows as an empty field. Otherwise the weight in tonnes is
		// shown as text.
		tons.setText(good.getWeightTne() < 0 ? "" : Double.toString(good.getWeightTne()));
		goodsName.setText(good.getName());
		goodsName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Name);
		clear.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);

		// Tagging clear with the Goods ties this row to its entry in the goods list. The caller
		// passes an object that is already in that list.
		clear.setTag(good);

      	minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsContainer.removeView(goodsItem);
				goods.remove(clear.getTag());
				clear.setTag(null);
			}
    	});

      	clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setVisibility(View.VISIBLE);
				clear.setVisibility(View.GONE);
				goodsName.setText("");
				goodsName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Hint);
				tons.setText("");
				goods.remove(clear.getTag());
				clear.setTag(null);
			}
		});

      	searchGoodsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				toChange = goodsName;
				toClear = clear;
				toSearch = search;

				Intent searchGoodsIntent = new Intent(getActivity().getBaseContext(), SearchGoodsFgActivity.class);
				startActivityForResult(searchGoodsIntent, Constants.REQUEST_CODE_FIND_GOODS);
			}
    	});

		goodsContainer.addView(goodsItem, 1);
	}
	
	@Override
	public void saveVoyageData() {

		//save information on the voyage to state object
		if(getActivity() != null) {
			Voyage voyage = ((NewVoyageActivity) getActivity()).getVoyage();
			String depthText = depth.getText().toString();
			String peopleOnBoardText = peopleOnBoard.getText().toString();
			String passengersText = passengers.getText().toString();
			String heightText = height.getText().toString();

			// Empty fields store 0, which onViewStateRestored turns back into an empty field.
			// Other text goes through parseDouble or parseInt, which throw NumberFormatException
			// on non-numeric input.
			voyage.setDepth(depthText.equals("") ? 0 : Double.parseDouble(depthText));
			voyage.setHeight(heightText.equals("") ? 0 : Double.parseDouble(heightText));
			voyage.setNumPeopleOnBoard(peopleOnBoardText.equals("") ? 0 : Integer.parseInt(peopleOnBoardText));
			voyage.setNumPassengers(passengersText.isEmpty() ? 0 : Integer.parseInt(passengersText));
			// Stores the spinner's visible text, not its position. onViewStateRestored parses this
			// string back into a position.
			voyage.setCones((String)cones.getSelectedItem());

			// Walks every child of goodsContainer, reads that row's amount, and writes it onto the
			// row's goods if the row holds any.
			for(int i = 0; i < goodsContainer.getChildCount(); i++) {
				View v = goodsContainer.getChildAt(i);
				String tonsText = ((EditText)v.findViewById(R.id.goodsAmount)).getText().toString();
				// Tonnes become whole kilograms by multiplying by 1000 and truncating: "2.5" gives
				// 2500 and "0.0015" gives 1. An empty field gives -1.
				int value = tonsText.equals("") ? -1 : (int)(Double.parseDouble(((EditText)v.findViewById(R.id.goodsAmount)).getText().toString()) * 1000);

				ImageView clear = (ImageView)v.findViewById(R.id.ic_clear);
				if(clear.getTag() != null){
					// Finds the row's tag in the list with indexOf, which uses equals, and writes
					// the weight onto that list entry.
					Goods good = goods.get(goods.indexOf(clear.getTag()));
					good.setWeightKg(value);
					goods.set(goods.indexOf(clear.getTag()), good);
				}
			}

			// The whole goods list, with the updated weights, becomes the voyage's goods.
			voyage.setGoods(goods);

			((NewVoyageActivity)getActivity()).setVoyage(voyage);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case Constants.REQUEST_CODE_FIND_GOODS:
			if(resultCode == Activity.RESULT_OK) {
				// Removes whatever goods the target row held before, so replacing a row's choice
				// does not leave the old entry in the list.
				goods.remove(toClear.getTag());
				// The picked Goods arrives in the result extras under selected_good. It is
				// appended to the list and then tagged on the row's clear icon.
				Goods good = (Goods)data.getExtras().get("selected_good");
				goods.add(good);
				toChange.setText(good.getName());
				toClear.setTag(good);
				toChange.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Name);
				toClear.setVisibility(View.VISIBLE);
				toSearch.setVisibility(View.GONE);
			}

			break;

		// Other request codes are only logged.
		default:
			Log.i(TAG, "Unknown requestCode: " + requestCode);
		}
	}

	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);

    	// Rebuilds the screen from the voyage kept by NewVoyageActivity, so returning to this page
    	// shows what saveVoyageData stored.
    	Voyage voyage = ((NewVoyageActivity)getActivity()).getVoyage();

    	if(voyage != null){
			// Zero values show as empty fields, matching how saveVoyageData stores empty fields as
			// 0.
			depth.setText(voyage.getDepth() == 0 ? "" : Double.toString(voyage.getDepth()));
			height.setText(voyage.getHeight() == 0 ? "" : Double.toString(voyage.getHeight()));
			peopleOnBoard.setText(voyage.getNumPeopleOnBoard() == 0 ? "" : Integer.toString(voyage.getNumPeopleOnBoard()));
			passengers.setText(voyage.getNumPassengers() == 0 ? "" : Integer.toString(voyage.getNumPassengers()));
			// 4 is used only when the stored text is not a number. Null or empty selects position
			// 0, and a numeric string such as "2" selects position 2.
			int conesSelection = 4;
			try{
				conesSelection = voyage.getCones() == null || voyage.getCones().equals("") ? 0 : Integer.parseInt(voyage.getCones());
			}catch(NumberFormatException e) {}

			cones.setSelection(conesSelection);

			// The fragment's goods field becomes the list the voyage returns, or a new empty list
			// when it has none. Rows are then built from it.
			goods = voyage.getGoods() == null ? new ArrayList<Goods>() : (ArrayList<Goods>) voyage.getGoods();

			// The first goods fills the fixed first row and each further one gets an added row.
			// Added rows go in at index 1, so later goods appear above earlier ones among them.
			for(int i = 0; i < goods.size(); i++) {
				if(i == 0 && goods.size() > 0) {
					setFirstGoodsContainer(goods.get(i));
				} else {
					addGoodsContainer(goods.get(i));
				}
			}
		}
	}

	/**
	 * Fills the first row's layout views with the given goods and tags its clear icon, as
	 * addGoodsContainer does for added rows.
	 */
	private void setFirstGoodsContainer(Goods good) {
		goodsName.setText(good.getName());
		goodsName.setTextAppearance(getActivity(), R.style.Binnenvaart_Text_Voyage_Name);
		clear.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);

		clear.setTag(good);

		tons.setText(good.getWeightTne() < 0 ? "" : Double.toString(good.getWeightTne()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventManagerFactory.getManager().onEndPageView("Select ship details screen");
	}
}

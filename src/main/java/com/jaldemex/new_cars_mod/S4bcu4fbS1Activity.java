/*
 * Shows one car mod, chosen by the string extra mywjeongwhmm, by taking the same index into the
 * carmodpictures and carmodnames arrays so that the picture and the name always stay paired.
 */
package com.jaldemex.new_cars_mod;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class S4bcu4fbS1Activity extends AppCompatActivity {
	
	/**
	 * Shows car mod N, where the extra mywjeongwhmm is "1" to "8" as the main screen's buttons
	 * send it: the picture and name of pair N, item N - 1 of the car-mod arrays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s4bcu4fb_s1);
		
		// The extra is counted from 1, so "7" becomes index 6. A missing or non-numeric extra
		// makes parseInt throw, and a number outside the arrays makes the lookups below fail.
		int nCarMod = Integer.parseInt(getIntent().getStringExtra("mywjeongwhmm")) - 1;
		
		TypedArray pictures = getResources().obtainTypedArray(R.array.carmodpictures);
		((ImageView) findViewById(R.id.imgoS4bcu4fbCar)).setImageDrawable(pictures.getDrawable(nCarMod));
		// Recycled only after getDrawable has loaded the picture, because a TypedArray must not be
		// read once it has been recycled.
		pictures.recycle();
		
		((TextView) findViewById(R.id.txtS4bcu4fbCar)).setText(getResources().getStringArray(R.array.carmodnames)[nCarMod]);
	}
}

/*
 * Holds a fire detected by satellite: on top of the Fire fields it adds satellite and sensor
 * names, Kelvin and Celsius temperatures, frp as raw text and as a Float, and confidence.
 * Instances are built empty, from a Parcel, from a plain Fire or from another SatFire. Parcelling
 * writes the Fire fields and then these ones, and the Parcel constructor reads them back in the
 * same order through Fire's constructor and readFromParcel. imageResource maps frp to one of the
 * marker drawables, which satIcon turns into a map icon.
 */
package com.p4g.FiresLibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class SatFire extends Fire {

    public String satellite;
    public String sensor;
    public Float temperatureKelvin;
    public Float temperatureCelcius;
    public String frpString;
    public Float frp;
    public Float confidence;

    public SatFire() {
        // get is set to true only by this constructor; the other constructors leave it to Fire's
        // constructors.
        this.get = true;
    }

    /**
     * Fire's constructor must consume exactly what Fire.writeToParcel wrote, or readFromParcel
     * starts reading at the wrong value.
     */
    public SatFire(Parcel in){
        super(in);
        readFromParcel(in);
    }

    /**
     * Only the Fire fields are taken; every SatFire field stays null, which is why copy fills them
     * in afterwards.
     */
    public SatFire(Fire sc) {
        super(sc);
    }

    public SatFire(SatFire sc) {
        super(sc);
        this.satellite = sc.satellite;
        this.sensor = sc.sensor;
        // Fields are assigned by reference, so originDate refers to the same object in both
        // records.
        this.originDate = sc.originDate;
        this.temperatureCelcius = sc.temperatureCelcius;
        this.temperatureKelvin = sc.temperatureKelvin;
        this.frpString = sc.frpString;
        this.frp = sc.frp;
        this.confidence = sc.confidence;
    }

    /**
     * super.copy() returns a plain Fire, so its fields are taken into a new SatFire.
     */
    public SatFire copy() {
        SatFire copy = new SatFire(super.copy());
        copy.satellite = this.satellite;
        copy.sensor = this.sensor;
        copy.originDate = this.originDate;
        copy.temperatureCelcius = this.temperatureCelcius;
        copy.temperatureKelvin = this.temperatureKelvin;
        copy.frpString = this.frpString;
        copy.frp = this.frp;
        copy.confidence = this.confidence;
        return copy;
    }
    
    public BitmapDescriptor satIcon(){
    	// Builds a new descriptor, on every call, from the drawable that imageResource picks.
    	return BitmapDescriptorFactory.fromResource(imageResource());
    }
    
    /**
     * Each bucket includes its upper bound: frp 10 gives frp_0_to_10, 10.5 gives frp_10_to_20, 400
     * gives frp_390_to_400 and 400.1 gives frp_gt_400. Zero and negative values land in the first
     * bucket, and NaN, which fails every comparison, lands in the last.
     */
    public int imageResource() {
    	// Checked first because comparing a null Float unboxes it and would throw
    	// NullPointerException.
    	if (this.frp == null){
    		return R.drawable.frp_0_to_10;
    	} else if (this.frp <= 10){
    		return R.drawable.frp_0_to_10;
    	} else if (this.frp <= 20) {
    		return R.drawable.frp_10_to_20;
    	} else if (this.frp <= 30) {
    		return R.drawable.frp_20_to_30;
    	} else if (this.frp <= 40) {
    		return R.drawable.frp_30_to_40;
    	} else if (this.frp <= 50) {
    		return R.drawable.frp_40_to_50;
    	} else if (this.frp <= 60) {
    		return R.drawable.frp_50_to_60;
    	} else if (this.frp <= 70) {
    		return R.drawable.frp_60_to_70;
    	} else if (this.frp <= 80) {
    		return R.drawable.frp_70_to_80;
    	} else if (this.frp <= 90) {
    		return R.drawable.frp_80_to_90;
    	} else if (this.frp <= 100) {
    		return R.drawable.frp_90_to_100;
    	} else if (this.frp <= 110) {
    		return R.drawable.frp_100_to_110;
    	} else if (this.frp <= 120) {
    		return R.drawable.frp_110_to_120;
    	} else if (this.frp <= 130) {
    		return R.drawable.frp_120_to_130;
    	} else if (this.frp <= 140) {
    		return R.drawable.frp_130_to_140;
    	} else if (this.frp <= 150) {
    		return R.drawable.frp_140_to_150;
    	} else if (this.frp <= 160) {
    		return R.drawable.frp_150_to_160;
    	} else if (this.frp <= 170) {
    		return R.drawable.frp_160_to_170;
    	} else if (this.frp <= 180) {
    		return R.drawable.frp_170_to_180;
    	} else if (this.frp <= 190) {
    		return R.drawable.frp_180_to_190;
    	} else if (this.frp <= 200) {
    		return R.drawable.frp_190_to_200;
    	} else if (this.frp <= 210) {
    		return R.drawable.frp_200_to_210;
    	} else if (this.frp <= 220) {
    		return R.drawable.frp_210_to_220;
    	} else if (this.frp <= 230) {
    		return R.drawable.frp_220_to_230;
    	} else if (this.frp <= 240) {
    		return R.drawable.frp_230_to_240;
    	} else if (this.frp <= 250) {
    		return R.drawable.frp_240_to_250;
    	} else if (this.frp <= 260) {
    		return R.drawable.frp_250_to_260;
    	} else if (this.frp <= 270) {
    		return R.drawable.frp_260_to_270;
    	} else if (this.frp <= 280) {
    		return R.drawable.frp_270_to_280;
    	} else if (this.frp <= 290) {
    		return R.drawable.frp_280_to_290;
    	} else if (this.frp <= 300) {
    		return R.drawable.frp_290_to_300;
    	} else if (this.frp <= 310) {
    		return R.drawable.frp_300_to_310;
    	} else if (this.frp <= 320) {
    		return R.drawable.frp_310_to_320;
    	} else if (this.frp <= 330) {
    		return R.drawable.frp_320_to_330;
    	} else if (this.frp <= 340) {
    		return R.drawable.frp_330_to_340;
    	} else if (this.frp <= 350) {
    		return R.drawable.frp_340_to_350;
    	} else if (this.frp <= 360) {
    		return R.drawable.frp_350_to_360;
    	} else if (this.frp <= 370) {
    		return R.drawable.frp_360_to_370;
    	} else if (this.frp <= 380) {
    		return R.drawable.frp_370_to_380;
    	} else if (this.frp <= 390) {
    		return R.drawable.frp_380_to_390;
    	} else if (this.frp <= 400) {
    		return R.drawable.frp_390_to_400;
    	} else {
    		return R.drawable.frp_gt_400;
    	}
    }
    
    /**
     * The Fire fields come first, then the SatFire fields in this fixed order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(satellite);
        parcel.writeString(sensor);
        // writeValue tags each Float with its type, so a null temperature, frp or confidence
        // survives the round trip; writeString carries null for the string fields.
        parcel.writeValue(temperatureCelcius);
        parcel.writeValue(temperatureKelvin);
        parcel.writeString(frpString);
        parcel.writeValue(frp);
        parcel.writeValue(confidence);
    }

    /**
     * Values are read in the order writeToParcel wrote them. The Fire constructor has already
     * read the Fire fields, so only the SatFire fields are restored here.
     */
    private void readFromParcel(Parcel in){
        satellite = in.readString();
        sensor = in.readString();
        temperatureCelcius = (Float) in.readValue(Float.class.getClassLoader());
        temperatureKelvin = (Float) in.readValue(Float.class.getClassLoader());
        frpString = in.readString();
        frp = (Float) in.readValue(Float.class.getClassLoader());
        confidence = (Float) in.readValue(Float.class.getClassLoader());
    }
    
	/**
	 * Android looks up this public static CREATOR field to rebuild SatFire objects from a Parcel
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SatFire> CREATOR = new Parcelable.Creator<SatFire>() {
        public SatFire createFromParcel(Parcel in) {
                return new SatFire(in);
        }
 
        public SatFire[] newArray(int size) {
                return new SatFire[size];
        }
	};
}

/*
 * Holds one address record as a mutable bean: coordinates, coded and named string fields, integer
 * states, a distance value and a free-form attribute map, each reached through a plain getter and
 * setter. Instances travel through Android Parcels, where writeToParcel writes every instance
 * field in a fixed order and CREATOR reads them back in that same order, so the two sequences must
 * always change together. Equality uses id and standardaddress, and hashing uses id alone, so both
 * must be set before an instance goes into a hash-based collection.
 */
package com.valvifen.gis.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ModelAddress implements Parcelable{
        
        public static final int FLAG_VISIT = 0;
        
        public static final int FLAG_BUILD = 1;
        
        public static final int FLAG_LABEL = 2;
        
        public static final int FLAG_NOT_LABEL = 3;
        

        
        /**
         * Longitude and latitude stay 0 until a setter or createFromParcel assigns them.
         */
        private double lon = 0;
        
        private double lat = 0;
        
        private int state_mark;
        
        private String pcsdm;
        
        private String qxdm;
        
        private String xzjddm;
        
        private String xzjd;
        
        private String standardaddress;
        
        private String buildingcode;
        
        private String sqdm;
        
        private int state;
        
        private String qx;
        
        private String pronvince;
        
        private String xqbzw;
        
        private String lz;
        
        private String cjwh;
        
        //城市
        private String city;
        
        //距离，在排序时为获取的字段
        private double _dist_;
        
        
        private int real_state;
        
        /**
         * Written with Parcel.writeValue, so every value in the map must be a type writeValue
         * supports, or parcelling throws a RuntimeException.
         */
        private Map<String, Object> mapAttr;
        
        private String id;
        
        private String lylx;
        
        //位数
        private String wordlen;
        
        private String NOIKADDR;

        public double getLon()
        {
                return lon;
        }
        
        public void setLon(double lon)
        {
                this.lon = lon;
        }
        
        public double getLat()
        {
                return lat;
        }
        
        public void setLat(double lat)
        {
                this.lat = lat;
        }
        
        public int getState_mark()
        {
                return state_mark;
        }
        
        /**
         * The Integer argument is unboxed into an int field, so passing null throws
         * NullPointerException.
         */
        public void setState_mark(Integer state_mark)
        {
                this.state_mark = state_mark;
        }
        
        public String getPcsdm()
        {
                return pcsdm;
        }
        
        public void setPcsdm(String pcsdm)
        {
                this.pcsdm = pcsdm;
        }
        
        public String getQxdm()
        {
                return qxdm;
        }
        
        public void setQxdm(String qxdm)
        {
                this.qxdm = qxdm;
        }
        
        public String getXzjddm()
        {
                return xzjddm;
        }
        
        public void setXzjddm(String xzjddm)
        {
                this.xzjddm = xzjddm;
        }
        
        public String getXzjd()
        {
                return xzjd;
        }
        
        public void setXzjd(String xzjd)
        {
                this.xzjd = xzjd;
        }
        
        public String getStandardaddress()
        {
                return standardaddress;
        }
        
        public void setStandardaddress(String standardaddress)
        {
                this.standardaddress = standardaddress;
        }
        
        public String getBuildingcode()
        {
                return buildingcode;
        }
        
        public void setBuildingcode(String buildingcode)
        {
                this.buildingcode = buildingcode;
        }
        
        public String getSqdm()
        {
                return sqdm;
        }
        
        public void setSqdm(String sqdm)
        {
                this.sqdm = sqdm;
        }
        
        public int getState()
        {
                return state;
        }
        
        /**
         * Unboxed like setState_mark, so a null argument throws NullPointerException.
         */
        public void setState(Integer state)
        {
                this.state = state;
        }
        
        public String getQx()
        {
                return qx;
        }
        
        public void setQx(String qx)
        {
                this.qx = qx;
        }
        
        public String getPronvince()
        {
                return pronvince;
        }
        
        public void setPronvince(String pronvince)
        {
                this.pronvince = pronvince;
        }
        
        public String getXqbzw()
        {
                return xqbzw;
        }
        
        public void setXqbzw(String xqbzw)
        {
                this.xqbzw = xqbzw;
        }
        
        public String getLz()
        {
                return lz;
        }
        
        public void setLz(String lz)
        {
                this.lz = lz;
        }
        
        public String getCjwh()
        {
                return cjwh;
        }
        
        public void setCjwh(String cjwh)
        {
                this.cjwh = cjwh;
        }
        
        public String getCity()
        {
                return city;
        }
        
        public void setCity(String city)
        {
                this.city = city;
        }
        
        /**
         * Matches the _dist_ alias that ProtocalGis asks Solr to return through its fl parameter,
         * and it stays 0 when no distance was set.
         */
        public double get_dist_()
        {
                return _dist_;
        }
        
        /**
         * The Double argument is unboxed into the double field, so null throws
         * NullPointerException.
         */
        public void set_dist_(Double _dist_)
        {
                this._dist_ = _dist_;
        }
        
        public int getReal_state()
        {
                return real_state;
        }
        
        public void setReal_state(int real_state)
        {
                this.real_state = real_state;
        }
        
        public Map<String, Object> getMapAttr()
        {
                return mapAttr;
        }
        
        public void setMapAttr(Map<String, Object> mapAttr)
        {
                this.mapAttr = mapAttr;
        }
        
        public String getId()
        {
                return id;
        }
        
        public void setId(String id)
        {
                this.id = id;
        }
        
        public String getLylx()
        {
                return lylx;
        }
        
        public void setLylx(String lylx)
        {
                this.lylx = lylx;
        }
        
        public String getWordlen()
        {
                return wordlen;
        }
        
        public void setWordlen(String wordlen)
        {
                this.wordlen = wordlen;
        }
        
        public String getNOIKADDR()
        {
                return NOIKADDR;
        }
        
        public void setNOIKADDR(String nOIKADDR)
        {
                NOIKADDR = nOIKADDR;
        }
        
        @Override
		public boolean equals(Object o){
			if(this == o)
				return true;
			
			if(o == null)
				return false;
			
			if(!(o instanceof ModelAddress))
				return false;
			
			ModelAddress model = (ModelAddress)o;
			
			// Two addresses are equal only when both id and standardaddress match. This object's
			// values are dereferenced, so they must be non-null, while the other object's values
			// may be null and then compare as unequal.
			if(!this.getId().equals(model.getId()))
				return false;
			
			if(!this.getStandardaddress().equals(model.getStandardaddress()))
				return false;
			
			return true;
		
		}
        
        @Override
        public int hashCode(){
			// Hashes on id alone. This stays consistent with equals because equal objects share an
			// id, and id must be non-null here.
			return this.id.hashCode();
        }
        	

		@Override
		public int describeContents() {
			// Returns 0 because no file descriptors are written into the Parcel.
			return 0 ;
		}
	
		@Override 
		public void writeToParcel(Parcel dest, int flags) {
			// Parcel data carries no field names, so createFromParcel must read in exactly this
			// order. A swapped or missing entry shifts every later read, for example reading an
			// int where a double was written.
			dest.writeValue(mapAttr);
			dest.writeString(id);
			dest.writeInt(real_state);
			dest.writeDouble(lon);
			dest.writeDouble(lat);
			dest.writeInt(state_mark);
			dest.writeString(pcsdm);
			dest.writeString(qxdm);
			dest.writeString(xzjddm);
			dest.writeString(xzjd);
			dest.writeString(standardaddress);
			dest.writeString(buildingcode);
			dest.writeString(sqdm);
			dest.writeInt(state);
			dest.writeString(qx);
			dest.writeString(pronvince);
			dest.writeString(xqbzw);
			dest.writeString(lz);
			dest.writeString(cjwh);
			dest.writeString(city);
			dest.writeDouble(_dist_);
			dest.writeString(lylx);
			dest.writeString(wordlen);
			dest.writeString(NOIKADDR);
		}

		
		/**
		 * Static CREATOR field that the Parcel machinery looks up to rebuild ModelAddress objects
		 * from parcelled data.
		 */
		public static final Parcelable.Creator CREATOR = new Creator() {

			@SuppressWarnings("unchecked")
			@Override
			public ModelAddress createFromParcel(Parcel source) {
				// Starts from a default instance and assigns the private fields directly,
				// bypassing the setters and their unboxing.
				ModelAddress model = new ModelAddress();
				// The cast is unchecked, so the map's value types are not verified here. A null
				// map written by writeValue reads back as null.
				model.mapAttr = (Map<String, Object>)source.readValue(HashMap.class.getClassLoader());
				model.id = source.readString();
				model.real_state = source.readInt();
				model.lon = source.readDouble();
				model.lat = source.readDouble();
				model.state_mark = source.readInt();
				model.pcsdm = source.readString();
				model.qxdm = source.readString();
				model.xzjddm = source.readString();
				model.xzjd = source.readString();
				model.standardaddress = source.readString();
				model.buildingcode = source.readString();
				model.sqdm = source.readString();
				model.state = source.readInt();
				model.qx = source.readString();
				model.pronvince = source.readString();
				model.xqbzw = source.readString();
				model.lz = source.readString();
				model.cjwh = source.readString();
				model.city = source.readString();
				model._dist_ = source.readDouble();
				model.lylx = source.readString();
				model.wordlen = source.readString();
				model.NOIKADDR = source.readString();
				
				
				return model;
			}

			@Override
			public ModelAddress[] newArray(int size) {
				
				// Called by the framework to allocate a correctly typed array when unparcelling
				// arrays of ModelAddress.
				return new ModelAddress[size];
			}
		};
        
}

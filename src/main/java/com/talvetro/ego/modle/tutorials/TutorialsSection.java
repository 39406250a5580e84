/*
 * Describes one section of a tutorial map: its index, scenery and map ids, a map name, local,
 * remote and plain picture URLs, and an int position x, y and size with, hight. Position and size
 * fields are public and also have accessors, so code may write them either way.
 */
package com.talvetro.ego.modle.tutorials;

public class TutorialsSection {
		/**
		 * x and y are public, so a direct assignment bypasses setX and setY, though both write the
		 * same field.
		 */
		public int x, y;
	    private int indexes;
	    private String scenery_id, map_id;
	    // 图片的链接
	    private String loc_pic_url, remote_pic_url;
	    private String pic_url;
	    /**
	     * The accessors keep these spellings too, as getWith and getHight.
	     */
	    public int with, hight;

	    public String getRemote_pic_url() {
			return remote_pic_url;
		}

		public void setRemote_pic_url(String remote_pic_url) {
			this.remote_pic_url = remote_pic_url;
		}

		public String getLoc_pic_url() {
			return loc_pic_url;
		}

		public void setLoc_pic_url(String loc_pic_url) {
			this.loc_pic_url = loc_pic_url;
		}

		public int getWith() {
			return with;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public int getIndexes() {
			return indexes;
		}

		public void setIndexes(int indexes) {
			this.indexes = indexes;
		}

		public void setWith(int with) {
			this.with = with;
		}

	   

	    public String getMap_name() {
			return map_name;
		}

		public void setMap_name(String map_name) {
			this.map_name = map_name;
		}

		/**
		 * Declared after its accessors; Java lets methods use a field declared later, so this
		 * order has no effect.
		 */
		private String map_name;

	    public int getHight() {
			return hight;
		}

		public void setHight(int hight) {
			this.hight = hight;
		}

		/**
		 * The empty constructor leaves the ints at 0 and the strings null until setters run.
		 */
		public TutorialsSection() {

	    }

	    public int getX() {
	        return x;
	    }

	    public void setX(int x) {
	        this.x = x;
	    }

	    public int getY() {
	        return y;
	    }

	    public void setY(int y) {
	        this.y = y;
	    }

	    public String getScenery_id() {
	        return scenery_id;
	    }

	    public void setScenery_id(String scenery_id) {
	        this.scenery_id = scenery_id;
	    }

	    public String getMap_id() {
	        return map_id;
	    }

	    public void setMap_id(String map_id) {
	        this.map_id = map_id;
	    }
	}

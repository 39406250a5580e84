// 相册缩略图横向滚动：左右箭头每次翻一页，可选自动播放
function ScrollPic() {
	this.scrollContId = "";
	this.arrLeftId = "";
	this.arrRightId = "";
	this.frameWidth = 0;
	this.pageWidth = 0;
	this.speed = 10;
	this.space = 10;
	this.autoPlay = false;
	this.autoPlayTime = 3;
	this.timer = null;
	this.target = 0;
}

ScrollPic.prototype.initialize = function () {
	var self = this;
	this.cont = document.getElementById(this.scrollContId);
	if (!this.cont) {
		return;
	}
	// 把缩略图放进一条足够宽的内层，外层只露出 frameWidth 宽
	var strip = document.createElement("div");
	var count = 0;
	while (this.cont.firstChild) {
		if (this.cont.firstChild.nodeType == 1) {
			count++;
		}
		strip.appendChild(this.cont.firstChild);
	}
	strip.style.width = (count * this.pageWidth) + "px";
	this.cont.appendChild(strip);
	this.cont.style.width = this.frameWidth + "px";
	this.cont.style.overflow = "hidden";
	this.maxLeft = Math.max(0, count * this.pageWidth - this.frameWidth);

	var left = document.getElementById(this.arrLeftId);
	var right = document.getElementById(this.arrRightId);
	if (left) {
		left.onclick = function () { self.stopAuto(); self.move(-1); return false; };
	}
	if (right) {
		right.onclick = function () { self.stopAuto(); self.move(1); return false; };
	}
	if (this.autoPlay) {
		this.auto = setInterval(function () {
			if (self.target >= self.maxLeft) {
				self.scrollTo(0);
			} else {
				self.move(1);
			}
		}, this.autoPlayTime * 1000);
	}
};

ScrollPic.prototype.stopAuto = function () {
	if (this.auto) {
		clearInterval(this.auto);
		this.auto = null;
	}
};

// dir：-1 向左一页，1 向右一页
ScrollPic.prototype.move = function (dir) {
	this.scrollTo(this.target + dir * this.pageWidth);
};

ScrollPic.prototype.scrollTo = function (pos) {
	var self = this;
	this.target = Math.min(Math.max(pos, 0), this.maxLeft);
	if (this.timer) {
		return;
	}
	this.timer = setInterval(function () {
		var cur = self.cont.scrollLeft;
		var diff = self.target - cur;
		if (Math.abs(diff) <= self.space) {
			self.cont.scrollLeft = self.target;
			clearInterval(self.timer);
			self.timer = null;
		} else {
			self.cont.scrollLeft = cur + (diff > 0 ? self.space : -self.space);
			// 已到边缘、滚不动时停下
			if (self.cont.scrollLeft == cur) {
				self.target = cur;
				clearInterval(self.timer);
				self.timer = null;
			}
		}
	}, this.speed);
};

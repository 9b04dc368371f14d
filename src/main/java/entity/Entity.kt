package entity

/** An entity whose name and text CommonUtils.checkedLength measures. */
interface Entity

/*
 * Holds one day's forecast entry; when no icon is passed, the icon is derived from type through
 * WeatherIcons.
 */
package com.gardevia.washmycar.data.model

import com.gardevia.washmycar.utils.WeatherIcons
import java.util.Date

class DailyPoint (var minTemp: Int,
                  var maxTemp: Int,
                  var date: Date = Date(),
                  var title: String,
                  var type: String,
                  var icon: Int = WeatherIcons.getIconResource(type))

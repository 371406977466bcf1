package com.gardevia.washmycar.data.model

//TODO Вспоминаем как сериализовать в бандл/Парцел/Сериалайзбл
data class Weather(
        var morning: Int = 0,
        var midday: Int = 0,
        var evening: Int = 0,
        var current: Int = 0,
        var type: String = "",
        var city: String = "",
        val morningType: String = "",
        val eveningType: String = "",
        val middayType: String = "",
        var today: DailyPoint?,
        var daily: ArrayList<DailyPoint>
)

package com.velletra;

/**
 * Holds every UI text in one table. Callers pass the hex index shown beside each entry, so
 * inserting or removing an entry shifts every later id.
 */
public final class GameStrings {

    // UI texts, looked up by index
    private static String[][] strings = {
        {
            /*0x00*/ "#1Включить звук?",
            /*0x01*/ "",
            /*0x02*/ "#0Вперед! Собери все награды!",
            /*0x03*/ "Вкл",
            /*0x04*/ "Выкл",
            /*0x05*/ "#1 Убито крокодилов: %0",
            /*0x06*/ "Новая награда!",
            /*0x07*/ "#1 20-ти тысячник",
                /*0x08*/ "#1 Безошибочный",

            /*0x09*/ "#1 Хищник",
 /*0x0a*/ "#1 Разводчик цыплят",

 /*0x0b*/ "#1 Мушиный киллер",
 /*0x0c*/ "#1 Прерыватель обедов",

 /*0x0d*/ "#1 Хранитель энергии",
 /*0x0e*/ "#1Мастер промахов",
 /*0x0f*/ "#0 Сбор 20000 очков.",
 /*0x10*/ "#0 Убийство 200 крокодилов не пропуская.",

 /*0x11*/ "#0Убийство 10000 крокодилов.",
 /*0x12*/ "#0 Сбор 20 цыплят за одну игру.",
 /*0x13*/ "#0Убийство 20 крокодилов мухобойкой за игру.",
 /*0x14*/ "#0 Убийство 20 крокодилов , поедающих цыплят, за 1 игру.",

 /*0x15*/ "#0Убийство 100 крокодилов без укуса",
 /*0x16*/ "#0Достигните 100 промахов за 1 игру.",
 /*0x17*/ "#1Ваши очки",
 /*0x18*/ "#1 Лучший результат: %0",
 /*0x19*/ "#1Хитов подряд: %0",
 /*0x1a*/ "#1Награды",
 /*0x1b*/ "Проп.",
 /*0x1c*/ "Меню",
 /*0x1d*/ "#1Выбор",
 /*0x1e*/ "Ожидание...",
 /*0x1f*/ "#1Далее",
 /*0x20*/ "#1Началось",
 /*0x21*/ "#0Убийство крокодилов, появляющихся из воды кнопками 1, 4, 7 и 3, 6, 9.",
 /*0x22*/ "#0Убийство крокодилов подряд клавишами 1, 2, 3 и 4, 5, 6.",
 /*0x23*/ "#0Ударяйте пятна, где появляются крокодилы из воды до их появления.",
 /*0x24*/ "#0Ракетное топливо: вернет вашу энергию, отнятую крокодилами.",
 /*0x25*/ "#0Мухобойка: уменьшает вашу эффективность против крокодилов.",
 /*0x26*/ "#0Стальное весло: увеличит эффективность в борьбе с крокодилами.",
 /*0x27*/ "#0Два весла: Атака  веслами, поможет избавиться от всех крокодилов.",
 /*0x28*/ "#0Цыплята: Лишают крокодилов способности атаковать.",
 /*0x29*/ "#0Вопрос:  никогда не знаешь, что получишь.",
 /*0x2a*/ "#1Закончить битву и выйти в меню?",
 /*0x2b*/ "#1Об игре",
 /*0x2c*/ "#0 Авторы игры: Sample Studio\r\n\nНазвание: Whack A Croc\r\n\nВерсия: 1.0\n\r\nАвтор перевода: Lena Orlova\r\nE-mail: lena.orlova@mail.example\r\n \r\nПри проблемах с приложением обращайтесь в тех. поддержку на support.example",
 /*0x2d*/ "Вы проиграли!",
 /*0x2e*/ "Звук",

 /*0x2f*/ "Вибро",

 /*0x30*/ "#1Играть",
 /*0x31*/ "#1 Да",
 /*0x32*/ "#1Нет",
 /*0x33*/ "#1Бонус",
 /*0x34*/ "#1Wallpaper",
 /*0x35*/ "#1Wallpapers",
 /*0x36*/ "#1Помощь",
 /*0x37*/ "#1Настройки",
 /*0x38*/ "Выход",
 /*0x39*/ "#1Назад",
 /*0x3a*/ "#1Order Wallpapers!\n\nSMS: 1,23 PLN z VAT\nSkyCash: 0,92 PLN z VAT\nChoose payment method:",
 /*0x3b*/ "#1SMS",
 /*0x3c*/ "#1SKY CASH",
 /*0x3d*/ "",
 /*0x3e*/ "#1Загрузка",
 /*0x3f*/ "#1Download Bombergeddon to your mobile phone for free and save the world from the doom of 2012!.",
 /*0x40*/ "OK",
 /*0x41*/ "Отмена",
 /*0x42*/ "#1Order accepted",
 /*0x43*/ "#1Buy",
 /*0x44*/ "#1Your account exceeded the limit",
 /*0x45*/ "#1Incorrect PIN",
 /*0x46*/ "#1Incorrect login or password",
 /*0x47*/ "#1insufficient funds in your account",
 /*0x48*/ "#1Connection interrupted ",
 /*0x49*/ "#1An unknown error occurred",
 /*0x4a*/ "#1Enter PIN",
  /*0x4b*/ "#1Enter password:",
  /*0x4c*/ "#1Enter login:",
  /*0x4d*/ "#1Type the text from the image:"
        }
    };

    /**
     * Valid ids run from 0 to 0x4d (77), covering the 78 entries of the only row. Any other id,
     * negative ones included, throws ArrayIndexOutOfBoundsException rather than returning a
     * default.
     */
    public static final String getString(int id) {
        // Row 0 is the only row, so the table holds one language. The text comes back exactly as
        // stored, leading characters included, with no formatting applied here.
        return strings[0][id];
    }
}

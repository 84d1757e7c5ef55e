-- The bundled database, built into the asset res.sqlite. Version 1 keeps the app's open helper
-- from creating the tables anew on the copied file.
PRAGMA user_version = 1;

-- One row per item; categoryName is also the drawable name of the category's icon, and iconName
-- and imageName are drawable file names. Category 1 holds backgrounds, 2 cakes, 7 plates.
CREATE TABLE resource (categoryName TEXT, categoryId INTEGER, iconName TEXT, imageName TEXT);
CREATE TABLE favorites (bgImage TEXT, foodImage TEXT);

WITH RECURSIVE item(number) AS (SELECT 1 UNION ALL SELECT number + 1 FROM item WHERE number < 8),
category(id, name) AS (VALUES (1, 'background'), (2, 'cake'), (3, 'frosting'), (4, 'candy'),
		(5, 'fruit'), (6, 'sprinkle'), (7, 'plate'), (8, 'topper'))
INSERT INTO resource
SELECT name, id, name || number || '.png', name || number || '.png' FROM category, item
ORDER BY id, number;
